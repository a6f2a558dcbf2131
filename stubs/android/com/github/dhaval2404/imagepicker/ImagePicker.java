// Stand-in for the image picker library (not served): the builder and result calls the app
// makes. ImagePickerActivity takes the picture with the camera app or picks it from the gallery
// and returns it as a file.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.github.dhaval2404.imagepicker.constant.ImageProvider;

import java.io.File;

public class ImagePicker {

    public static final int REQUEST_CODE = 2404;
    public static final int RESULT_ERROR = 64;
    public static final String EXTRA_FILE_PATH = "extra.file_path";
    public static final String EXTRA_ERROR = "extra.error";
    static final String EXTRA_PROVIDER = "extra.provider";
    static final String EXTRA_SAVE_DIR = "extra.save_dir";

    public static final Companion Companion = new Companion();

    public static class Companion {
        public File getFile(Intent data) {
            String path = data == null ? null : data.getStringExtra(EXTRA_FILE_PATH);
            return path == null ? null : new File(path);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private ImageProvider provider = ImageProvider.BOTH;
        private File saveDir;

        public Builder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(Fragment fragment) {
            this.activity = fragment.requireActivity();
            this.fragment = fragment;
        }

        public Builder provider(ImageProvider provider) {
            this.provider = provider;
            return this;
        }

        public Builder saveDir(File saveDir) {
            this.saveDir = saveDir;
            return this;
        }

        public void start() {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_PROVIDER, provider.name());
            if (saveDir != null) {
                intent.putExtra(EXTRA_SAVE_DIR, saveDir.getAbsolutePath());
            }
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            } else {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }
}
