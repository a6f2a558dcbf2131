/*
 * Uploads saved facility-lot and meter beans to the server. Beans are deserialized from one folder
 * per kind into the static pendingLots queue. An AsyncTask then walks that queue: it first creates
 * the lot on the server when the bean is new, then uploads its unsent images one at a time with
 * blocking clients. When the task ends or is cancelled, every saved file is deleted and only beans
 * that still have unsent images are written back. initialize must run first, because appContext
 * and responseLogger are used throughout. The loading flag keeps a second upload and a reload from
 * starting while a task runs.
 */
package app.facility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.BaseUploadBean;
import com.melnerio.consumer.beans.facility.FacilityUploadBean;
import com.melnerio.consumer.beans.meter.MeterUploadBean;

import app.support.AppConfig;
import app.location.AnalyticsTracker;
import app.location.ConnectivityUtils;
import app.location.SslSocketFactoryProvider;
import app.location.ToastUtils;
import app.parkings.ParkingPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WifiDataLoader {

    public static final Logger log = LoggerFactory.getLogger(WifiDataLoader.class);

    /**
     * In-memory queue shared by the dialog, the counters and the upload task. It is filled lazily
     * by getPendingLots only while empty. Within each bean the path, thumbnail, location,
     * progress, uploaded and failed lists are index-aligned.
     */
    public static volatile List<BaseUploadBean> pendingLots = new ArrayList<>();
    public static volatile Context appContext;
    public static AnalyticsTracker responseLogger;
    /**
     * True from onPreExecute until onPostExecute or onCancelled; startUpload and getPendingLots
     * both check it.
     */
    public static boolean loading = false;

    public static volatile WifiDataListener listener;

    /**
     * Sets the shared context and response logger before anything else uses them. When quite is
     * true the resume dialog is never shown; otherwise it is shown only while online with
     * something queued.
     */
    public static synchronized void initialize(Context context, boolean quite) {
        log.trace("WifiDataLoader Server initialized.");
        responseLogger = new AnalyticsTracker();
        ParkingPrefs.initialize(context);
        appContext = context;
        if (ConnectivityUtils.isConnected(context) && hasSavedLots() && !quite) {
            showResumeDialog();
        }
    }

    /**
     * Appends each readable bean to pendingLots without checking for duplicates. The storage
     * object is built from the file name and bean class only to resolve the full path. Any failure
     * while reading, including a class mismatch, leaves that file's bean null and skips it.
     */
    public static void loadLots(File[] carFiles, Class clazz) {
        UploadStorage<BaseUploadBean> lotStorage = null;
        for (int i = 0; i < carFiles.length; i++) {
            File carFile = carFiles[i];
            String fileName = carFile.getName();
            lotStorage = new UploadStorage<>(appContext, fileName, clazz);
            BaseUploadBean lot = null;
            FileInputStream fileStream;
            try {
                fileStream = new FileInputStream(lotStorage.getFilePath());
            } catch (FileNotFoundException e) {
                UploadStorage.log.trace("Could not obtain file to read last response!");
                fileStream = null;
            }
            if (fileStream != null) {
                ObjectInputStream objectStream = null;
                try {
                    objectStream = new ObjectInputStream(fileStream);
                    Object object = objectStream.readObject();
                    UploadStorage.log.trace("Object " + object + " has been loaded from file.");
                    lot = (BaseUploadBean) object;
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    UploadStorage.closeQuietly(objectStream);
                    UploadStorage.closeQuietly(fileStream);
                }
            }
            // Beans without a path list are dropped, which lets later code index imagesPathList
            // without a null check.
            if (lot != null && lot.imagesPathList != null) {
                // Progress is not restored from disk: it restarts at zero, one entry per path.
                // Example: 3 paths give [0, 0, 0].
                lot.imagesUploadProgressList = new ArrayList<>();
                while (lot.imagesUploadProgressList.size() < lot.imagesPathList.size()) {
                    lot.imagesUploadProgressList.add(0);
                }
                // Flag lists missing from the saved bean are filled with false, one entry per
                // path, so an index valid for the paths is valid for the flags too.
                if (lot.imagesPathsUploadFailedList == null)
                    lot.imagesPathsUploadFailedList = new ArrayList<>(Collections.nCopies(lot.imagesPathList.size(), false));
                if (lot.imagesPathsUploadedList == null)
                    lot.imagesPathsUploadedList = new ArrayList<>(Collections.nCopies(lot.imagesPathList.size(), false));

            } else {
                lot = null;
                log.trace("Error with load lot from fs.");
            }
            if (lot != null) {
                pendingLots.add(lot);
            }
        }
    }

    /**
     * A null listing means that kind's folder is missing or is not a directory, which leads to the
     * storage warning.
     */
    public static void warnIfSdCardMissing() {
        File[] carParkBeanFiles = listLotFiles(FacilityUploadBean.class);
        File[] pkMeterBeanFiles = listLotFiles(MeterUploadBean.class);
        if (carParkBeanFiles == null || pkMeterBeanFiles == null) {
            ToastUtils.showToast(appContext.getString(R.string.sd_card_required), Toast.LENGTH_LONG);
        }
    }

    /**
     * Rechecks connectivity and the queue, because callers other than initialize can reach it. The
     * message is formatted with countLots, and appContext must be able to host a dialog. The
     * negative button only dismisses the dialog.
     */
    public static void showResumeDialog() {
        if (ConnectivityUtils.isConnected(appContext) && hasSavedLots()) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(appContext)
                    .setTitle(R.string.melnerio_app_name)
                    .setIcon(R.mipmap.launcher)
                    .setMessage(String.format(appContext.getString(R.string.wifi_number_of_lots), countLots()))
                    .setCancelable(false)
                    .setPositiveButton(appContext.getString(R.string.wifi_number_of_lots_yes), DismissClickListener.INSTANCE)
                    .setNegativeButton(appContext.getString(R.string.wifi_number_of_lots_no), (d, which) -> d.dismiss());
            dialog.show();
        }
    }

    /**
     * Counts distinct ids rather than beans, because one lot can be saved in more than one file.
     * Example: ids "7", "7" and "9" give 2. Beans with a null id count together as one.
     */
    public static int countLots() {
        HashSet<String> ids = new HashSet<>();
        getPendingLots();
        for (BaseUploadBean lot : pendingLots) {
            if (!ids.contains(lot.getId())) {
                ids.add(lot.getId());
            }
        }
        return ids.size();

    }

    // loads the saved lots from storage if none are loaded yet
    public static List<BaseUploadBean> getPendingLots() {
        if (pendingLots.size() == 0 && !loading) {
            pendingLots.clear();
            File[] carParkBeanFiles = listLotFiles(FacilityUploadBean.class);
            File[] pkMeterBeanFiles = listLotFiles(MeterUploadBean.class);
            if (carParkBeanFiles != null)
                loadLots(carParkBeanFiles, FacilityUploadBean.class);
            if (pkMeterBeanFiles != null)
                loadLots(pkMeterBeanFiles, MeterUploadBean.class);
            Iterator<BaseUploadBean> baseUploadBeanIterator = pendingLots.iterator();
            while (baseUploadBeanIterator.hasNext()) {
                BaseUploadBean lot = baseUploadBeanIterator.next();
                int i = 0;
                Iterator<String> stringIterator = lot.imagesPathList.iterator();
                while (stringIterator.hasNext()) {
                    String s = stringIterator.next();
                    if (s == null) {
                        stringIterator.remove();
                        lot.imagesPathThumbList.remove(i);
                        lot.imagesPathsUploadedList.remove(i);
                        lot.imagesUploadProgressList.remove(i);
                        // Assumes every parallel list is as long as the path list; the thumbnail
                        // and location lists are not rebuilt by loadLots.
                        lot.imagesLatLngList.remove(i);
                        lot.imagesPathsUploadFailedList.remove(i);
                    } else {
                        i++;
                    }
                }
                // A bean left with no images is removed from the queue.
                if (lot.imagesPathList.size() == 0) {
                    baseUploadBeanIterator.remove();
                }
            }
        }
        return pendingLots;
    }

    /**
     * May trigger the lazy load from storage.
     */
    public static boolean hasSavedLots() {
        getPendingLots();
        if (pendingLots.size() > 0) {
            log.trace(new StringBuilder("isHaveSavedLot. files:").append(pendingLots.size()).toString());
            return true;
        }
        return false;
    }

    /**
     * Returns without any message while a task runs. An empty queue gets a toast instead of a
     * task. The task runs on the shared thread pool rather than AsyncTask's default serial
     * executor.
     */
    public static void startUpload() {
        if (loading) return;
        if (getPendingLots() == null || getPendingLots().size() == 0) {
            ToastUtils.showToast(appContext.getString(R.string.inform_developers), Toast.LENGTH_SHORT);
        } else {
            UploadTask uploadTask = new UploadTask(appContext);
            uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns null when the folder for the kind is absent; File.listFiles can also return null on
     * an I/O error.
     */
    public static File[] listLotFiles(Class<? extends BaseUploadBean> clazz) {
        File dir = ConnectivityUtils.getDirectory(clazz);
        if (dir != null && dir.exists() && dir.isDirectory()) {
            return dir.listFiles();
        }
        return null;
    }

    /**
     * Counts every image, or with onlyUnSend only those whose uploaded flag is false. Example: two
     * beans with 3 and 2 images, one of them uploaded, give 5 in total and 4 unsent.
     */
    public static int countImages(boolean onlyUnSend) {
        int res = 0;
        if (pendingLots.size() == 0) {
            getPendingLots();
        }
        for (BaseUploadBean lot : pendingLots) {
            if (lot.imagesPathList == null) continue;
            for (int i = 0; i < lot.imagesPathList.size(); i++) {
                if (!onlyUnSend || !lot.imagesPathsUploadedList.get(i)) {
                    res++;
                }
            }
        }
        return res;
    }

    /**
     * Removes every saved file of both kinds but leaves pendingLots alone. The task calls it just
     * before pruneCompletedLots, which writes the remaining beans back.
     */
    public static void deleteAllSavedLots() {
        File[] carParkBeanFiles = listLotFiles(FacilityUploadBean.class);
        File[] pkMeterBeanFiles = listLotFiles(MeterUploadBean.class);
        deleteFiles(carParkBeanFiles, FacilityUploadBean.class);
        deleteFiles(pkMeterBeanFiles, MeterUploadBean.class);
    }

    /**
     * A null array does nothing. Each path is rebuilt through UploadStorage from the file name and
     * class, and the outcome is only logged.
     */
    public static void deleteFiles(File[] carParkBeanFiles, Class clazz) {
        if (carParkBeanFiles != null) {
            for (File carParkBeanFile : carParkBeanFiles) {
                String fileName = carParkBeanFile.getName();
                UploadStorage<BaseUploadBean> lotStorage = new UploadStorage<>(appContext, fileName, clazz);
                File file = new File(lotStorage.getFilePath());
                if (file.exists() && file.delete()) {
                    UploadStorage.log.trace(lotStorage.fileName + " file was deleted.");
                } else
                    UploadStorage.log.trace(lotStorage.fileName + " file could not be deleted!");
            }
        }
    }

    /**
     * Keeps the entries whose uploaded flag is false. Entries flagged as uploaded have their image
     * and thumbnail files deleted from disk, even files that were already missing. Beans with no
     * unsent images, including beans with no images at all, leave the queue. The rest get
     * compacted lists with fresh false flags and are saved to a new file. Example: flags [true,
     * false, true] keep only index 1, and the bean is saved with one path and flags [false].
     */
    public static void pruneCompletedLots() {
        for (Iterator<BaseUploadBean> iterator = pendingLots.iterator(); iterator.hasNext(); ) {
            BaseUploadBean lot = iterator.next();
            boolean isFullyUploaded = true;
            ArrayList<String> pathsArrays = new ArrayList<>();
            ArrayList<String> pathsThumbArrays = new ArrayList<>();
            ArrayList latLngArrays = new ArrayList<>();
            for (int i = 0; i < lot.imagesPathList.size(); i++) {
                if (!lot.imagesPathsUploadedList.get(i)) {
                    pathsArrays.add(lot.imagesPathList.get(i));
                    pathsThumbArrays.add(lot.imagesPathThumbList.get(i));
                    latLngArrays.add(lot.imagesLatLngList.get(i));
                    isFullyUploaded = false;
                } else if (lot.imagesPathsUploadedList.get(i)) {
                    File fi = new File(lot.imagesPathList.get(i));
                    fi.delete();
                    File fiTh = new File(lot.imagesPathThumbList.get(i));
                    fiTh.delete();
                }
            }
            if (isFullyUploaded) {
                iterator.remove();
            } else {
                lot.imagesPathList = pathsArrays;
                lot.imagesPathThumbList = pathsThumbArrays;
                lot.imagesLatLngList = latLngArrays;
                lot.imagesPathsUploadFailedList = new ArrayList<>();
                lot.imagesPathsUploadedList = new ArrayList<>();
                for (int i = 0; i < lot.imagesPathList.size(); i++) {
                    lot.imagesPathsUploadFailedList.add(false);
                    lot.imagesPathsUploadedList.add(false);
                }
                saveLot(lot);
            }
        }
    }

    /**
     * A null bean still builds the storage object but writes nothing. Write errors are logged and
     * shown as a toast, and the bean stays only in memory.
     */
    public static void saveLot(BaseUploadBean lotBean) {
        // Every save picks a new file name, so saving the same lot twice leaves two files. The
        // upload task deletes all saved files before pruning for that reason. The file goes to its
        // kind's folder, where listLotFiles finds it.
        UploadStorage<BaseUploadBean> lotStorage = new UploadStorage<>(appContext, ConnectivityUtils.newFileName(),
                lotBean == null ? BaseUploadBean.class : lotBean.getClass());
        if (lotBean != null) {
            ObjectOutputStream objectStream = null;
            FileOutputStream fileStream;
            try {
                fileStream = new FileOutputStream(lotStorage.getFilePath());
            } catch (FileNotFoundException e) {
                UploadStorage.log.error("Could not save file: " + lotStorage.fileName);
                e.printStackTrace();
                fileStream = null;
            }
            if (fileStream != null) {
                try {
                    objectStream = new ObjectOutputStream(fileStream);
                    objectStream.writeObject(lotBean);
                    UploadStorage.log.trace("Object: " + lotBean + " has been successfully written to file.");
                } catch (Throwable e) {
                    UploadStorage.log.trace("Error occurred while saving the object!");
                    ToastUtils.showToast(e.getLocalizedMessage(), Toast.LENGTH_LONG);
                    e.printStackTrace();
                } finally {
                    UploadStorage.closeQuietly(fileStream);
                    UploadStorage.closeQuietly(objectStream);
                }
            }
        }
    }

    /**
     * Progress values carry either one message, shown as a toast, or none, which signals a
     * progress change to the listener.
     */
    public static class UploadTask extends AsyncTask<Void, String, Boolean> {
        public final Context context;
        public final Logger log = LoggerFactory.getLogger(UploadTask.class);

        public UploadTask(Context context) {
            this.context = context;
        }

        // lets response handlers outside the task publish progress
        public static void publishTaskProgress(UploadTask task, String[] values) {
            task.publishProgress(values);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = true;
            if (listener != null) {
                listener.onLoadStart();
            }
            ToastUtils.showToast(R.string.loading, Toast.LENGTH_SHORT);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            for (BaseUploadBean lot : pendingLots) {
                if (isCancelled()) {
                    return false;
                }
                if (lot == null) {
                    log.trace("Error with load lot from fs.");
                    continue;
                } else {
                    if (lot.isNewLot) {
                        // 0. resolve city and state from the coordinates
                        Geocoder geo = new Geocoder(context, Locale.ENGLISH);
                        try {
                            // One English-locale match sets city and state. No match or an I/O
                            // error leaves the bean's earlier values, which are then sent as they
                            // are.
                            List<Address> addresses = geo.getFromLocation(lot.lat, lot.lng, 1);
                            if (addresses.size() > 0) {
                                Address address = addresses.get(0);
                                lot.city = address.getLocality();
                                lot.state = address.getAdminArea();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        final SubmitResult result = new SubmitResult();

                        String postUrl;
                        AsyncHttpClient client = new SyncHttpClient();
                        // 60 s timeout for the lot request, against 120 s for each image below.
                        client.setTimeout(60000);
                        RequestParams params1 = new RequestParams();
                        postUrl = AppConfig.getServerHost() + "/admin/pep/lot";

                        params1.put("address", lot.formatted_address);
                        params1.put("city", lot.city);
                        params1.put("state", lot.state);
                        params1.put("lat", String.valueOf(lot.lat));
                        params1.put("lng", String.valueOf(lot.lng));
                        params1.put("pub_id", lot.pubId);
                        params1.put("device_id", lot.deviceId);

                        params1.put("f_id", lot.getId());
                        params1.put("lot_asset_type", lot.getLotAssetType());
                        params1.put("desc", lot.desc);
                        params1.put("user", lot.user);
                        try {
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(MelnerioApplication.instance.getPackageName(), 0);
                            params1.put("source", "Android " + packageInfo.versionName);
                        } catch (PackageManager.NameNotFoundException e) {
                            log.trace("Can`t get app version");
                        }

                        log.trace("postNewSpotToServer. Lot Submitted...");
                        client.setSSLSocketFactory(new SslSocketFactoryProvider().createSocketFactory());
                        // The post blocks until the handler has filled result, so result can be
                        // read right after.
                        client.post(postUrl, params1, new LotCreateResponseHandler(UploadTask.this, true, result, lot));

                        if (!result.success) {
                            // The bean stays in the queue with its images, so a later run tries
                            // the lot again.
                            publishProgress(appContext.getString(R.string.loader_lot_not_created) + result.message);
                            continue;
                        } else {
                            publishProgress(appContext.getString(R.string.loader_lot_created) + lot.getId());
                        }
                    }
                }
                boolean allImagesUploaded = true;
                if (lot.imagesPathList != null && lot.imagesPathList.size() > 0) {
                    publishProgress(appContext.getString(R.string.loader_uploading_images));
                    if (lot.imagesPathList != null) {
                        // 2. upload images.
                        for (int i = 0; i < lot.imagesPathList.size(); i++) {
                            boolean imageUploaded = false;
                            // Images flagged as uploaded in an earlier run are skipped, so a
                            // resumed run sends only what is left.
                            if (!lot.imagesPathsUploadedList.get(i)) {
                                File fileToUpload = new File(lot.imagesPathList.get(i));
                                if (fileToUpload.exists()) {
                                    RequestParams params2 = new RequestParams();
                                    try {
                                        // A FileNotFoundException from this put skips the request,
                                        // leaves imageUploaded false and counts as a failure.
                                        params2.put("lot_image", fileToUpload); // upload file.
                                        params2.put("pub_id", lot.pubId);
                                        params2.put("device_id", lot.deviceId);
                                        params2.put("lot_asset_type", lot.getLotAssetType());
                                        params2.put("desc", lot.desc);
                                        params2.put("user", lot.user);
                                        if (lot.imagesLatLngList != null) {
                                            params2.put("f_lat", String.valueOf(lot.imagesLatLngList.get(i).latitude));
                                            params2.put("f_lon", String.valueOf(lot.imagesLatLngList.get(i).longitude));
                                        }
                                        if (lot.pkDataIssueId != null) {
                                            params2.put("pk_data_issue", lot.pkDataIssueId);
                                        }
                                        if (lot instanceof FacilityUploadBean) {
                                            params2.put("f_id", lot.getId());
                                            params2.put("lot_asset_type", "Lot");
                                        } else if (lot instanceof MeterUploadBean) {
                                            params2.put("pk_meter", lot.getId());
                                            params2.put("lot_asset_type", "On Street");
                                            params2.put("pk_segment", ((MeterUploadBean) lot).segmentId);
                                        }
                                        final SyncHttpClient client = new SyncHttpClient();
                                        client.setTimeout(120000);
                                        client.setSSLSocketFactory(new SslSocketFactoryProvider().createSocketFactory());
                                        final ImageUploadResponseHandler imageListener = new ImageUploadResponseHandler(this, lot, i, client, fileToUpload);
                                        client.post(AppConfig.getAssetUrl(), params2, imageListener);
                                        // Valid only because the blocking post has already run the
                                        // handler's callbacks.
                                        imageUploaded = imageListener.uploaded;
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    log.trace("Image file not available. Try load next image.");
                                    // A missing file counts as uploaded, so it is flagged and
                                    // later pruned instead of blocking the queue.
                                    imageUploaded = true;
                                    publishProgress(appContext.getString(R.string.image_not_found));
                                }

                                if (!imageUploaded) {
                                    // The failed image's progress goes back to zero, and the break
                                    // leaves the bean's later images unsent for the next run.
                                    lot.imagesPathsUploadFailedList.set(i, true);
                                    lot.imagesUploadProgressList.set(i, 0);
                                    allImagesUploaded = false;
                                    break;
                                } else {
                                    lot.imagesPathsUploadedList.set(i, true);
                                }
                            }
                        }
                    }
                    // No arguments means an empty array, which tells the listener to refresh its
                    // counts.
                    publishProgress();
                }
                // A bean without images, or whose images all succeeded, lets the loop move to the
                // next bean.
                if (!allImagesUploaded) {
                    return false;
                } else {
                    publishProgress(appContext.getString(R.string.loader_data_is_loaded));
                }
            }
            return true;
        }

        /**
         * Runs on the main thread for each publishProgress call. Losing connectivity cancels with
         * interrupt, so onCancelled follows. Only the first value is shown.
         */
        @Override
        public void onProgressUpdate(String[] values) {
            super.onProgressUpdate(values);
            if (!ConnectivityUtils.isConnected(context)) {
                cancel(true);
            }
            if (values != null && values.length > 0) {
                String serverMessage = values[0];
                ToastUtils.showToast(appContext.getString(R.string.progress_info) + serverMessage, Toast.LENGTH_LONG);
            } else if (values != null) {
                if (listener != null) {
                    listener.onLoadProgress();
                }
            }
        }

        @Override
        public void onCancelled(Boolean aBoolean) {
            ToastUtils.showToast(appContext.getString(R.string.wifi_loading_interrupted), Toast.LENGTH_LONG);
            loading = false;
            // remove successful uploaded
            deleteAllSavedLots();
            pruneCompletedLots();

            if (listener != null) {
                listener.onLoadFinish();
            }
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean != null) {
                // remove successful uploaded
                deleteAllSavedLots();
                pruneCompletedLots();

                if (aBoolean) {
                    ToastUtils.showToast(appContext.getString(R.string.progress_finished), Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(appContext.getString(R.string.progress_lots_not_submitted), Toast.LENGTH_LONG);
                }
            }

            loading = false;
            if (listener != null) {
                listener.onLoadFinish();
            }
        }
    }

    /**
     * Filled by LotCreateResponseHandler during the blocking post. A fresh instance starts as not
     * successful with no message.
     */
    public static class SubmitResult {
        public String message;
        public boolean success;
    }

    /**
     * Callbacks arrive on the main thread: onLoadStart once, onLoadProgress any number of times,
     * and then onLoadFinish once.
     */
    public interface WifiDataListener {
        void onLoadStart();

        void onLoadProgress();

        void onLoadFinish();
    }
}
