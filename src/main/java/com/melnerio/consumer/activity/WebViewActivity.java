/*
 * Shows the page named by the intent's uri extra in a configured WebView, optionally tied to a
 * parkable (a facility or meter) taken from a bundle extra or fetched by lot id. onCreate sets up
 * the action bar, the chooser fragment and the web view client. It then calls setupWebView, either
 * directly or after the facility request succeeds. setupWebView may ask for the phone-state
 * permission for reservable meters, then applies settings, loads the page and reads the script
 * that chromeClient injects for parkable pages. Taps outside the open chooser close it instead of
 * reaching the page.
 */
package com.melnerio.consumer.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.facility.Facility;
import com.melnerio.consumer.beans.meter.Meter;
import com.melnerio.consumer.beans.parkable.Parkable;
import com.melnerio.consumer.fragment.MelnerioChooser;
import com.melnerio.consumer.permission.Rationale;

import app.facility.FacilityApi;
import app.ui.fragments.PermissionRequestFragment;
import app.ui.listeners.ParkingWebViewClient;
import app.location.ConnectivityUtils;
import app.location.ToastUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebViewActivity extends MelnerioActivity {
  @BindView(R.id.progress_bar) public ProgressBar webViewProgress;
  @BindView(R.id.webview) public WebView webView;

  /**
   * Set before setupWebView in the facility, meter and lot branches; it stays null for a plain
   * URL, which turns off the script injection in chromeClient.
   */
  public Parkable parkable;
  public MelnerioChooser intentChooser;

  public ParkingWebViewClient webViewClient;
  /**
   * Text of the removeOccupancy.js asset, filled at the end of setupWebView and handed to loadUrl
   * unchanged by chromeClient.
   */
  public String removeOccupancyScript;
  public Boolean urlLoaded = false;

  /**
   * With a parkable set and urlLoaded false, the script runs on every progress report of 50 or
   * more. The bar shows below 75 and is hidden from 75 up. Example: reports of 30, 60 and 90
   * inject at 60 and 90, and the bar is hidden only at 90.
   */
  public final WebChromeClient chromeClient = new WebChromeClient() {
    @Override
    public void onProgressChanged(WebView view, int progress) {
      if (parkable != null) {
        if (progress >= 50 && !urlLoaded) {
          view.loadUrl(removeOccupancyScript);
        }
      }
      if (progress < 75 && webViewProgress.getVisibility() == View.GONE) {
        webViewProgress.setVisibility(View.VISIBLE);
      }
      if (progress >= 75) {
        webViewProgress.setVisibility(View.GONE);
      }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      String message = consoleMessage.message();
      int line = consoleMessage.lineNumber();
      String src = consoleMessage.sourceId();
      return true;
    }
  };

  /**
   * Reads a text asset as UTF-8 and joins its lines with the newline characters dropped. Any
   * failure is printed and whatever was read so far is returned, so a missing asset yields an
   * empty string.
   */
  public String readAssetFile(String path) {
    StringBuilder buf = new StringBuilder();
    try {
      InputStream json = getAssets().open(path);
      BufferedReader in = new BufferedReader(new InputStreamReader(json, "UTF-8"));
      String str;

      while ((str = in.readLine()) != null) {
        buf.append(str);
      }

      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return buf.toString();
  }


  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      if (intentChooser.visible) {
        Rect outRect = new Rect();
        intentChooser.intentChooserView.getGlobalVisibleRect(outRect);
        if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
          intentChooser.hideChooser();
          return true;
        }
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  public final void setupWebView() {

    // Only reservable meters request the phone-state permission; facilities and plain pages skip
    // it.
    boolean metered = (parkable instanceof Meter) && parkable.isReservable();

    if (metered) {
      if (ContextCompat
          .checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
          != PackageManager.PERMISSION_GRANTED) {

        String[] permission = { Manifest.permission.READ_PHONE_STATE };
        String okButton = getString(android.R.string.yes);
        String rationale = getString(R.string.permissions_phone_state_warning);
        String denied = getString(R.string.permissions_dialog_title_denied);
        String positiveBtnText = getString(android.R.string.yes);
        String negativeBtnText = getString(android.R.string.no);

        Rationale.OnPermissionResult phoneStatePermissionResult = new Rationale.OnPermissionResult() {
          @Override
          public void onResult(boolean granted) {
          if (granted) {
            ToastUtils.showToast(getString(R.string.phone_imei_number) + " " + getString(R.string.permission_granted),
                Toast.LENGTH_LONG);
          } else {
            ToastUtils.showToast(getString(R.string.phone_imei_number) + " " + getString(R.string.permission_denied),
                Toast.LENGTH_LONG);
          }
          }
        };

        // The page setup below runs in this same call whatever the permission outcome is, and the
        // outcome only produces a toast.
        PermissionRequestFragment.request(this, 113, permission,
            new Rationale(denied, rationale, positiveBtnText, negativeBtnText, false, true, phoneStatePermissionResult));
      }
    }

    User user = new User();


    Intent intent = getIntent();
    String uri = intent.getStringExtra("uri");

    WebSettings webSettings = webView.getSettings();
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setAllowFileAccess(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    // Cached content is used whenever present, even if stale; the network is used only on a cache
    // miss.
    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    webSettings.setDatabaseEnabled(true);
    webSettings.setDomStorageEnabled(true);
    webSettings.setAppCacheEnabled(true);

    if (Build.VERSION.SDK_INT >= 21) {
      // On API 21 and up, http resources inside an https page are blocked.
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    /* Load the web page as a scaled overview */
    webView.getSettings().setUseWideViewPort(true);
    webView.setInitialScale(100);

    if (getIntent().getBooleanExtra("zoom", false)) {
      /* Show the zoom controls */
      webSettings.setBuiltInZoomControls(true);
    }
    webView.getSettings().setUserAgentString(ConnectivityUtils.getUserAgent());

    webView.setWebChromeClient(chromeClient);
    // webViewClient must already exist, and onCreate creates it before any path reaches
    // setupWebView.
    webView.setWebViewClient(webViewClient);
    webView.loadUrl(uri, ConnectivityUtils.getDefaultHeaders());

    String assetPath = "scripts/updateInfoLinkReplace.js";
    String script = readAssetFile(assetPath);

    assetPath = "scripts/removeOccupancy.js";
    removeOccupancyScript = readAssetFile(assetPath);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    User user = new User();
    // Closes the screen when request 101 returns and the user is still not logged in.
    if (requestCode == 101 && !user.loggedIn) {
      supportFinishAfterTransition();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent intent = getIntent();
    String title = (intent.getStringExtra("title") != null) ? intent.getStringExtra("title") : getString(R.string.melnerio);

    ToastUtils.setupActionBar(getSupportActionBar(), title, true);
    ToastUtils.setStatusBarColor(this, R.color.status_panel, false);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);

    setContentView(R.layout.webview_layout);
    intentChooser = (MelnerioChooser) getSupportFragmentManager().findFragmentById(R.id.intent_chooser);
    webViewClient = new ParkingWebViewClient(this);

    // getExtras must be non-null here. The branches are checked in the order facility, meter, lot
    // id, and the first one present wins.
    Bundle extras = getIntent().getExtras();

    if (extras.getBundle("facility") != null) {
      parkable = Facility.createFromBundle(extras.getBundle("facility"));
      setupWebView();
    } else if (extras.getBundle("meter") != null) {
      parkable = Meter.createFromBundle(extras.getBundle("meter"));
      setupWebView();
    } else if (extras.getString("lotID") != null) {
      String lotID = extras.getString("lotID");
      // The lot is fetched asynchronously while the progress bar shows. A failure hides the bar
      // and shows a toast. A response without a body leaves the screen with no page loaded.
      new FacilityApi().fetchFacility(lotID).enqueue(new Callback<Facility>() {
        @Override
        public void onFailure(Call<Facility> call, Throwable t) {
          ToastUtils.showToast(R.string.data_connection_unavailable, Toast.LENGTH_LONG);
          webViewProgress.setVisibility(View.GONE);
        }

        @Override
        public void onResponse(Call<Facility> call, Response<Facility> response) {
          if (response.body() != null) {
            parkable = response.body();
            setupWebView();
          }
        }
      });
      webViewProgress.setVisibility(View.VISIBLE);
    } else {
      // No parkable: the uri is loaded plainly, with no permission request and no script
      // injection.
      setupWebView();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        supportFinishAfterTransition();
        break;
      default:
        break;
    }
    return false;
  }


  @Override
  public void onResume() {
    super.onResume();
    User user = new User();
  }
}
