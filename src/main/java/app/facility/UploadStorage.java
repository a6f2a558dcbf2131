package app.facility;

import android.content.Context;

import com.melnerio.consumer.beans.BaseUploadBean;

import app.location.ConnectivityUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadStorage<T extends BaseUploadBean> {

    public static final Logger log = LoggerFactory.getLogger(UploadStorage.class);
    public String fileName;
    public final Class<T> type;

    public UploadStorage(final Context context, final String name, final Class<? extends BaseUploadBean> type) {
        this.fileName = name;
        this.type = (Class<T>) type;
    }

    public final String getFilePath() {
        File dir = ConnectivityUtils.getDirectory(type);
        return new StringBuilder(dir.getAbsolutePath()).append(File.separator).append(fileName).toString();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                log.trace("Error while closing stream!");
            }
        }
    }
}
