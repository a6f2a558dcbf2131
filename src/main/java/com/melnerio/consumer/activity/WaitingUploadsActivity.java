/*
 * Lists every photo of the pending upload lots as a row with a thumbnail, a status text and a
 * progress bar, and lets the user start an upload over Wi-Fi. onCreate builds one PhotoItemBinding
 * per image, lot by lot. It then installs an UploadCallback as the loader's static listener. The
 * loader drives the screen through that callback, whose progress and finish events call
 * refreshPhotos. refreshPhotos walks the same lots in the same order with a running index, so
 * photoViews and doneFlags depend on the order onCreate used.
 */
package com.melnerio.consumer.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.BaseUploadBean;

import app.support.AppConfig;
import app.databinding.PhotoItemBinding;
import app.facility.WifiDataLoader;
import app.location.ConnectivityUtils;
import app.location.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaitingUploadsActivity extends MelnerioActivity {

  public final Logger logger = LoggerFactory.getLogger(WaitingUploadsActivity.class);
  @BindView(R.id.photos) public LinearLayout photos;
  @BindView(R.id.upload) public Button upload;
  /**
   * One binding per image, in the order onCreate walked lots and images. Rows of already uploaded
   * images are kept here while hidden, so positions still line up for refreshPhotos.
   */
  public List<PhotoItemBinding> photoViews = new ArrayList<>();
  /**
   * Per-row marker, indexed like photoViews, set once a row's fade-out starts so repeated progress
   * events don't animate it twice. Its length comes from countImages(false) and must cover every
   * row refreshPhotos indexes.
   */
  public boolean[] doneFlags;
  private UploadCallback uploadCallback;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.waiting_uploads_layout);
    ToastUtils.setupActionBar(getSupportActionBar(), R.string.photo_uploads, true);
    ToastUtils.setStatusBarColor(this, R.color.status_panel, false);

    WifiDataLoader.initialize(this, true);
    doneFlags = new boolean[WifiDataLoader.countImages(false)];
    List<BaseUploadBean> lots = WifiDataLoader.getPendingLots();

    for (BaseUploadBean lot : lots) {
      // Thumbnails are preferred; the full image paths are used only when a lot has no thumbnail
      // list.
      ArrayList<String> images = lot.imagesPathThumbList;
      if (images == null) {
        images = lot.imagesPathList;
      }

      for (int imgIndex = 0; imgIndex < images.size(); imgIndex++) {
        String image = images.get(imgIndex);
        PhotoItemBinding view = DataBindingUtil.inflate(LayoutInflater.from(this), R.layout.photo_layout, null, false);
        ImageView thumb = view.thumb;
        // Target thumbnail edge in pixels: 90 dp converted with the configured pixels-per-dp
        // factor.
        int dim = (int) (AppConfig.onePixelDp * 90);
        logger.trace("Waiting upload", "Size = " + dim);

        File f = new File(image);
        Bitmap b = null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The first pass only fills o.outWidth and o.outHeight and allocates no pixels.
        o.inJustDecodeBounds = true;

        try {
          FileInputStream fis = new FileInputStream(f);
          BitmapFactory.decodeStream(fis, null, o);
          fis.close();

          // Power-of-two sample size so that the longer side fits into dim
          int scale = 1;
          // Example: with dim 270 and a 4000 px longest side, log(270/4000)/log(0.5) is about
          // 3.89, which rounds up to 4, so scale is 16 and the decoded side is 250 px. Images
          // already within dim keep scale 1.
          if (o.outHeight > dim || o.outWidth > dim) {
            scale = (int) Math
                .pow(2, (int) Math.ceil(Math.log(dim / (double) Math.max(o.outHeight, o.outWidth))
                    / Math.log(0.5)));
          }

          //Decode with inSampleSize

          BitmapFactory.Options o2 = new BitmapFactory.Options();
          o2.inSampleSize = scale;
          fis = new FileInputStream(f);
          b = BitmapFactory.decodeStream(fis, null, o2);
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }

        // b is null when the file could not be read or decoded; the row is still added, just
        // without a thumbnail.
        thumb.setImageBitmap(b);
        view.photoId.setText(lot.getId());

        // Precedence: an uploaded image hides its row, a failed one shows the connection error, a
        // positive progress shows the bar value, and anything else shows the waiting text.
        if (lot.imagesPathsUploadedList.get(imgIndex)) {
          view.getRoot().setVisibility(View.GONE);
        } else if (lot.imagesPathsUploadFailedList.get(imgIndex)) {
          view.status.setText(getString(R.string.upload_failed_connection));
        } else {
          if (lot.imagesUploadProgressList.get(imgIndex) > 0) {
            view.progress.setProgress(lot.imagesUploadProgressList.get(imgIndex));
            view.status.setText(getString(R.string.uploading_photo));
          } else {
            view.status.setText(getString(R.string.upload_waiting));
          }
        }
        photoViews.add(view);
        photos.addView(view.getRoot());
      }
    }

    uploadCallback = new UploadCallback();
    WifiDataLoader.listener = uploadCallback;
    // If an upload is already running when the screen opens, the button stays disabled until
    // onLoadFinish re-enables it.
    if (WifiDataLoader.loading) {
      upload.setEnabled(false);
    }
  }

  @Override
  public void onDestroy() {
    // Compared by identity so that a listener installed later by another screen is left in place.
    if (WifiDataLoader.listener == uploadCallback) {
      WifiDataLoader.listener = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(android.view.MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        supportFinishAfterTransition();
        return true;
      default:
        return false;
    }
  }

  @OnClick(R.id.upload)
  public void onUploadNowClick(View view) {
    // An upload starts only on Wi-Fi and only when none is running; otherwise a toast names the
    // condition that blocked it.
    if (ConnectivityUtils.isWifiConnected(this)) {
      if (!WifiDataLoader.loading) {
        WifiDataLoader.startUpload();
      } else {
        ToastUtils.showToast(R.string.upload_running, Toast.LENGTH_LONG);
      }
    } else {
      ToastUtils.showToast(R.string.wifi_loading_interrupted, Toast.LENGTH_SHORT);
    }
  }

  /**
   * Brings each row up to date with the loader's lot state. idx counts rows across all lots: if
   * the first lot has two images, the second lot's first image is row 2. While loading, newly
   * uploaded images fade out and the others show progress. When idle, each row shows a final
   * uploaded, failed or waiting text with its bar hidden.
   */
  public void refreshPhotos() {
    int idx = 0;
    List<BaseUploadBean> items = WifiDataLoader.getPendingLots();
    for (BaseUploadBean item : items) {
      for (int i = 0; i < item.imagesPathList.size(); i++) {

        PhotoItemBinding view = photoViews.get(idx);
        if (WifiDataLoader.loading) {
          // The doneFlags check makes the fade and the thumbnail file deletion happen once per
          // image.
          if (item.imagesPathsUploadedList.get(i) && !doneFlags[idx]) {
            if (item.imagesPathThumbList != null) {
              File f = new File(item.imagesPathThumbList.get(i));
              f.delete();
            }
            view.getRoot().animate()
                .translationY(100)
                .alpha(0.0f)
                .setDuration(1000)
                .setListener(new UploadedFadeListener(view.status, view.progress, view.getRoot()));
            doneFlags[idx] = true;
          } else if (item.imagesUploadProgressList.get(i) > 0) {
            if (view.progress.getVisibility() != View.VISIBLE) {
              view.progress.setVisibility(View.VISIBLE);
            }
            view.progress.setProgress(item.imagesUploadProgressList.get(i));
            view.status.setText(getString(R.string.uploading_photo));
          }
        } else {
          if (view.progress.getVisibility() == View.VISIBLE) {
            view.progress.setVisibility(View.INVISIBLE);
          }

          if (item.imagesPathsUploadedList.get(i)) {
            view.status.setText(getString(R.string.uploaded_successfully));
          } else {
            view.status.setText(getString(item.imagesPathsUploadFailedList.get(i)
                ? R.string.upload_failed_connection
                : R.string.upload_waiting));
          }
        }
        idx++;
      }
    }
  }

  /**
   * At animation start it switches the text to uploaded and hides the bar. At the end it sets the
   * row to GONE, so the row stops taking layout space once the fade is over.
   */
  public class UploadedFadeListener extends AnimatorListenerAdapter {

    public final ProgressBar progressBar;
    public final TextView statusText;
    public final View photoView;

    public UploadedFadeListener(TextView status, ProgressBar progress, View root) {
      progressBar = progress;
      photoView = root;
      statusText = status;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      photoView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
      statusText.setText(getString(R.string.uploaded_successfully));
      progressBar.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * A start disables the button and progress refreshes the rows. Finish refreshes them a last
   * time, re-enables the button and closes the screen.
   */
  public class UploadCallback implements WifiDataLoader.WifiDataListener {

    @Override
    public void onLoadStart() {
      upload.setEnabled(false);
    }

    @Override
    public void onLoadProgress() {
      refreshPhotos();
    }

    @Override
    public void onLoadFinish() {
      refreshPhotos();
      upload.setEnabled(true);
      supportFinishAfterTransition();
    }
  }
}
