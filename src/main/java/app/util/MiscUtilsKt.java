/*
 * Static helpers shared across the app, with no state of their own: geometry on RectF and point
 * arrays, HTTP method and URL checks, file and stream copying, text layout and typeface setup, an
 * EGL probe for the GPU texture limit, a wallet payment request, and pushing user properties to
 * Firebase and Mixpanel. Most methods stand alone, but a few call each other. syncAnalyticsUser
 * hands its instance-id token to setAnalyticsUserProperties on the main thread, isModifyingMethod
 * builds on hasRequestBody, and compressImage and copyStream let IO failures escape unchecked
 * through sneakyThrow. Several read global state held elsewhere, such as ParkingPrefs flags,
 * AppConfig's version and the application instance.
 */
package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Parcel;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentMethodTokenizationType;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.ReservationProduct;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.beans.facility.Facility;

import app.parkings.ParkingPrefs;
import app.support.AppConfig;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.iid.InstanceIdResult;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.okhttp.HttpUrl;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.Bidi;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okio.ByteString;

import org.json.JSONObject;

public class MiscUtilsKt {

    /**
     * True only when both ParkingPrefs flags are set and the zoom is strictly below 17, so a zoom
     * of exactly 17.0 gives false.
     */
    public static boolean isCompactLayout(float mapZoom) {
        return ParkingPrefs.userInternalMode
                && ParkingPrefs.userFlaggingMode
                && (mapZoom < 17);
    }

    /**
     * Returns eight floats as four x,y pairs in the order top-left, top-right, bottom-right,
     * bottom-left, which is the same pair layout that boundsOfPoints reads.
     */
    public static float[] rectToCorners(RectF rect) {
        return new float[] {
                rect.left,  rect.top,
                rect.right, rect.top,
                rect.right, rect.bottom,
                rect.left,  rect.bottom,
        };
    }

    /**
     * Matching is exact and case-sensitive, so "post" returns false.
     */
    public static boolean hasRequestBody(String method) {
        return method.equals("POST")
                || method.equals("PUT")
                || method.equals("PATCH")
                || method.equals("PROPPATCH") // WebDAV.
                || method.equals("REPORT"); // CalDAV/CardDAV.
    }

    /**
     * Decodes the whole source image, then scales it to exactly 320 by 320 pixels whatever its
     * aspect ratio, so non-square images are stretched. The JPEG is written at quality 90 into
     * toDir, named compress_ plus the source name, and replaces any existing file of that name.
     */
    public static File compressImage(File fromFile, File toDir) throws FileNotFoundException {
        int targetW = 320;
        int targetH = 320;
        String filePath = fromFile.getPath();
        Bitmap sourceBitmap = BitmapFactory.decodeFile(filePath);
        Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, targetW, targetH, true);
        File file = new File(toDir + "/compress_" + fromFile.getName());
        // Try-with-resources closes the stream even when compress fails, and the IOException then
        // leaves unchecked through sneakyThrow.
        try (FileOutputStream fOut = new FileOutputStream(file.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return file;
    }


    /**
     * Java's % keeps the sign of the dividend, so -1 % 5 is -1, and adding b maps it to 4; for a
     * positive b the result is always in 0 to b-1, and a b of 0 throws ArithmeticException.
     */
    public static final int positiveMod(int value, int b) {
        int i = value % b;
        return i >= 0 ? i : i + b;
    }
    /**
     * Converts through the context's display metrics and truncates toward zero in the int cast, so
     * 1.5 dp at density 1.0 gives 1.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }


    /**
     * Fetches the Firebase instance id asynchronously and returns at once. The listener runs later
     * on the main thread and calls setAnalyticsUserProperties on every completion, passing the
     * User built here.
     */
    public static void syncAnalyticsUser(Context context)
    {
        final User user = new User();
        //Identify
        Task<InstanceIdResult> taskToken = FirebaseInstanceId.getInstance().getInstanceId();
        taskToken.addOnCompleteListener(TaskExecutors.MAIN_THREAD, task -> {

            // Starts empty so that a failed task still sends a non-null token rather than skipping
            // the properties.
            String token = "";
            if( task.isSuccessful() ) {
                token = task.getResult().getToken();
            } else {
                FirebaseCrashlytics.getInstance().log("Identify not possible - task is failed");
            }
            setAnalyticsUserProperties( context, user, token );
        });


    }

    /**
     * Anything other than exact, upper-case GET or HEAD counts, so a lowercase "get" returns true.
     */
    public static boolean unsafeMethodCheck(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }
    /**
     * Advances past spaces and tabs only and returns the first other index, or input.length() when
     * the rest is blank; a pos at or past the end comes back unchanged.
     */
    public static int skipWhitespace(String input, int pos) {
        int i = pos;
        for ( ; i < input.length(); ++i) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t') { break; }
        }
        return i;
    }
    /**
     * Copies in 1024-byte chunks; the nested try blocks close both streams on every path, and an
     * existing dst is overwritten.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }
    /**
     * Returns an immutable one-element list; the Kotlin null check is there for a platform-type
     * value that singletonList never leaves null.
     */
    public static final <T> List<T> listOf(T element) {
        List<T> list = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(list, "java.util.Collections.singletonList(element)");
        return list;
    }
    /**
     * Reads one byte in which -1 means null and 0 means false; any other value, not only 1, reads
     * as true.
     */
    public static Boolean readNullableBoolean(Parcel parcel) {
        byte value = parcel.readByte();
        if ((value) == (-1)) {
            return null;
        } else {
            return (value) != (0);
        }
    }

    /**
     * Returns the index of the first character of cs at or after startIndex that appears in chars,
     * or cs.length() when none does. A startIndex at or past the end is returned as is, even if it
     * is larger than the length, and an empty chars yields cs.length() for any in-range start.
     */
    public static int indexOfAnyChar( String cs, int startIndex, String chars) {
        int i = startIndex;
        int count = cs.length();
        if (startIndex >= cs.length()) {
            return i;
        } else {
            while (chars.indexOf(cs.charAt(i)) == -1) {
                ++i;
                if (i >= count) {
                    return i;
                }
            }

            return i;
        }
    }

    /**
     * Sends the same user fields to Firebase Analytics, as the user id plus properties, and to the
     * Mixpanel people profile. The Mixpanel identify call runs even when tracking is opted out;
     * only the property upload is skipped in that case.
     */
    public static void setAnalyticsUserProperties(Context context , User user, String token) {
        // Firebase Logs
        FirebaseAnalytics.getInstance(context).setUserId( user.email );
        FirebaseAnalytics.getInstance(context).setUserProperty( "Token",  token);
        FirebaseAnalytics.getInstance(context).setUserProperty( "Email",  user.email );
        FirebaseAnalytics.getInstance(context).setUserProperty( "FName", user.firstName );
        FirebaseAnalytics.getInstance(context).setUserProperty( "LName",  user.lastName );
        FirebaseAnalytics.getInstance(context).setUserProperty( "Version",  AppConfig.getAppVersion() );

        //end Firebase
        HashMap<String, String> appProperties = new HashMap<String, String>();
        appProperties.put("App client", AppConfig.getAppVersion() );
        appProperties.put("$email", user.email );
        appProperties.put("$first_name", user.firstName );
        appProperties.put("$last_name", user.lastName );
        appProperties.put("Firebase Token", token );
        MelnerioApplication.mixpanel.getPeople().identify( user.email);
        MixpanelAPI.People sender = MelnerioApplication.mixpanel.getPeople();
        if (!MelnerioApplication.mixpanel.hasOptedOutTracking()) {
            try {
                sender.set(new JSONObject(appProperties));
            } catch (NullPointerException e) {
            }
        }

    }

    /**
     * Joins user and password with a colon, encodes the bytes as ISO-8859-1 and then Base64; for
     * example, user "a" and password "b" give "Basic YTpi".
     */
    public static String basicAuthHeader(String username, String password) {
        try {
            String value = username + ":" + password;
            return "Basic " + ByteString.of(
                    value.getBytes("ISO-8859-1")).base64();
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support ISO-8859-1, so this branch is not expected to run.
            throw new AssertionError();
        }
    }


    /**
     * The estimated total, the cart total and the single line item all carry the same cost string
     * in USD, with the facility address as the item's description. Tokenization goes through a
     * payment gateway using the publishable key read from resources.
     */
    public static MaskedWalletRequest buildWalletRequest( Facility mSelectedFacility, ReservationProduct.SelectedPricePoint selectedPricePoint ) {
        String unformattedCost = String.valueOf( selectedPricePoint.rate+selectedPricePoint.productServiceFee );
        // Keeps only the whole-dollar part and appends .00, so a rate of 5.75 plus a fee of 1.5
        // gives "7.25", which is sent as "7.00".
        String cost = unformattedCost.split("\\.")[0] + ".00";


        MaskedWalletRequest request = MaskedWalletRequest.newBuilder()
                .setMerchantName(MelnerioApplication.instance.getString(R.string.melnerio_app_name))
                .setPhoneNumberRequired(true)
                .setShippingAddressRequired(false)
                .setCurrencyCode("USD")
                .setEstimatedTotalPrice(cost)
                .setCart(Cart.newBuilder()
                        .setCurrencyCode("USD")
                        .setTotalPrice(cost)
                        .addLineItem(LineItem.newBuilder()
                                .setCurrencyCode("USD")
                                .setDescription( mSelectedFacility.address)
                                .setRole(0)
                                .setTotalPrice(cost)
                                .build())
                        .build())
                .setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters.newBuilder()
                        .setPaymentMethodTokenizationType(PaymentMethodTokenizationType.PAYMENT_GATEWAY)
                        .addParameter("gateway", "stripe")
                        .addParameter("stripe:publishableKey", MelnerioApplication.instance.getString(R.string.stripe_key))
                        .addParameter("stripe:version", "1.5")
                        .build())
                .build();


        return request;
    }

    /**
     * Covers every hasRequestBody method plus OPTIONS, DELETE and three WebDAV verbs, while GET
     * and HEAD stay false.
     */
    public static boolean isModifyingMethod(String method) {
        return hasRequestBody(method)
                || method.equals("OPTIONS")
                || method.equals("DELETE")
                || method.equals("PROPFIND") // WebDAV.
                || method.equals("MKCOL") // WebDAV.
                || method.equals("LOCK"); // WebDAV.
    }

    /**
     * Prefixes the old name with the four hex characters at indices 4 to 7 of a random UUID, which
     * never include its first hyphen at index 8; for example, a1b2c3d4-... with photo.jpg gives
     * c3d4photo.jpg.
     */
    public static String randomFileName(File oldFile) {
        return UUID.randomUUID().toString().substring(4,8)+oldFile.getName();
    }

    /**
     * Sets up a throwaway EGL display, pbuffer surface and ES 2 context only to read
     * GL_MAX_TEXTURE_SIZE, because glGetIntegerv needs a current context. It returns 0 when no
     * config matches.
     */
    @TargetApi(17)
    public static int queryMaxTextureSize() {
        EGLDisplay dpy = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] vers = new int[2];
        EGL14.eglInitialize(dpy, vers, 0, vers, 1);

        // Asks for an RGB config that can render ES 2 and back a pbuffer; the attribute list must
        // end with EGL_NONE.
        int[] configAttr = {
                EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
                EGL14.EGL_LEVEL, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(dpy, configAttr, 0, configs, 0, configs.length,
                numConfigs, 0);

        if (numConfigs[0] == 0) {
            return 0;
        }
        EGLConfig config = configs[0];

        int[] surfAttr = {
                EGL14.EGL_WIDTH, 64,
                EGL14.EGL_HEIGHT, 64,
                EGL14.EGL_NONE
        };
        // The surface exists only so that the context can be made current, so a small 64 by 64
        // pbuffer is used.
        EGLSurface surf = EGL14.eglCreatePbufferSurface(dpy, config, surfAttr, 0);


        int[] ctxAttrib = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE
        };
        EGLContext ctx = EGL14.eglCreateContext(dpy, config, EGL14.EGL_NO_CONTEXT, ctxAttrib, 0);

        EGL14.eglMakeCurrent(dpy, surf, surf, ctx);

        int[] maxSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxSize, 0);

        // Releases the current context before destroying the surface and the context, then
        // terminates the display.
        EGL14.eglMakeCurrent(dpy, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(dpy, surf);
        EGL14.eglDestroyContext(dpy, ctx);
        EGL14.eglTerminate(dpy);

        return maxSize[0];
    }
    /**
     * Returns {centerX, centerY} as a two-float array.
     */
    public static float[] centerOf(RectF rect) {
        return new float[] {
                rect.centerX(),
                rect.centerY()
        };
    }

    /**
     * Two nulls are equal, a null value with a non-null other is not, and a non-null value
     * compared with a null other gives false through equals.
     */
    public static final boolean equalsOptionally(String value, String other, boolean ignoreCase) {
        return value == null ? other == null : (!ignoreCase ? value.equals(other) : value.equalsIgnoreCase(other));
    }

    /**
     * Parsing as a long lets values above Integer.MAX_VALUE clamp instead of failing. "3000000000"
     * gives 2147483647 and "-5" gives 0, while "abc", null or a number beyond the long range gives
     * defaultValue.
     */
    public static int parseIntClamped(String text, int defaultValue) {
        try {
            long parsed = Long.parseLong(text);
            if (parsed > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            } else if (parsed < 0) {
                return 0;
            } else {
                return (int) parsed;
            }
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Reads points as x,y pairs, rounds each coordinate to one decimal (2.34 becomes 2.3) and
     * grows the rect to enclose them. A trailing odd value is ignored. With no pairs, the rect
     * stays at +infinity/-infinity, and sort then swaps it to left and top -infinity, right and
     * bottom +infinity.
     */
    public static RectF boundsOfPoints(float[] points) {
        RectF bounds = new RectF(
                Float.POSITIVE_INFINITY,
                Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY,
                Float.NEGATIVE_INFINITY
        );

        for (int i = 1; i < points.length; i += 2) {
            float x = (float)Math.round(points[i - 1] * 10f)/10f;
            float y = (float)Math.round(points[i] * 10f)/10f;

            bounds.left = x < bounds.left ? x : bounds.left;
            bounds.top = y < bounds.top ? y : bounds.top;
            bounds.right = x > bounds.right ? x : bounds.right;
            bounds.bottom = y > bounds.bottom ? y : bounds.bottom;
        }
        bounds.sort();
        return bounds;
    }

    /**
     * The comparison is strict, so a point exactly on the circle is outside: with origin 0,0 and
     * radius 5, the point (3,4) gives 25, which is not less than 25.
     */
    public static boolean isPointInCircle(float x, float y, PointF origin, float radius) {
        return Math.pow(x - origin.x, 2) + Math.pow(y - origin.y, 2) < Math.pow(radius, 2);
    }

    /**
     * Gives the same result as getRequestPath, but for an okhttp3 URL: the encoded path, plus "?"
     * and the query when a query exists.
     */
    public static String toPathWithQuery(okhttp3.HttpUrl httpUrl) {
        String url = httpUrl.encodedPath();
        String query = httpUrl.encodedQuery();
        return query != null ? ( url + "?" + query) : url;
    }
    /**
     * For a positive style, it picks a styled typeface and then fakes whatever style bits that
     * typeface lacks. For example, a family with only a regular face asked for BOLD_ITALIC gives
     * need 3, which turns on fake bold and sets skew to -0.25. With style 0, it sets the typeface
     * or the default and leaves any earlier fake bold or skew as it was.
     */
    public static void applyTypeface(TextPaint paint, Typeface typeface, int style) {
        if (style > 0) {
            Typeface tf ;
            if (typeface == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(typeface, style);
            }
            paint.setTypeface(tf);
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            // Bits the chosen typeface already carries are removed, so only the missing styles are
            // simulated.
            int need = style & ~typefaceStyle;
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            if (typeface != null) {
                paint.setTypeface(typeface);
            } else {
                paint.setTypeface(Typeface.defaultFromStyle(style));
            }
        }
    }

    /**
     * Copies until read returns -1 and returns the total number of bytes copied. Neither stream is
     * closed here, and an IOException escapes unchecked through sneakyThrow.
     */
    public static final long copyStream(InputStream input, OutputStream output, int bufferSize)  {
        try {
            // A null stream ends in the NullPointerException that checkNotNullParameter throws
            // with the parameter name.
            if (input == null) {
                Intrinsics.checkNotNullParameter(null, "$this$copyTo");
                throw null;
            } else if (output == null) {
                Intrinsics.checkNotNullParameter(null, "out");
                throw null;
            } else {
                long bytesCopied = 0L;
                byte[] buffer = new byte[bufferSize];

                int len;
                for (len = input.read(buffer); len >= 0; len = input.read(buffer)) {
                    output.write(buffer, 0, len);
                    bytesCopied += (long) len;
                }

                return bytesCopied;
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * Queries only the _data column and returns its string from the first row. It returns null
     * when the cursor is null or empty, or when an IllegalArgumentException is raised, for example
     * because the column is missing. The finally block closes the cursor on every path, including
     * the early return.
     */
    public static String queryDataPath(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = "_data";
        String[] projection = new String[] {column};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if ( cursor != null && cursor.moveToFirst() ) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch ( IllegalArgumentException e ) {
            String.format(Locale.getDefault(), "getDataColumn: _data - [%s]", e.getMessage());
        } finally {
            if ( cursor != null )
                cursor.close();
        }
        return null;
    }


    /**
     * Tries the named family first and returns it whenever create gives non-null. Otherwise
     * genericType 1, 2 and 3 map to sans-serif, serif and monospace, and any other value leaves
     * null, for which create uses the default family with the style.
     */
    public static Typeface createTypeface(String familyName,int genericType, int style) {
        Typeface typeface = null;

        if (familyName != null) {
            typeface = Typeface.create(familyName, style);
            if (typeface != null) {
                return typeface;
            }
        }

        switch (genericType) {
            case 1:
                typeface =  Typeface.SANS_SERIF;
                break;
            case 2:
                typeface =  Typeface.SERIF;
                break;
            case 3:
                typeface =  Typeface.MONOSPACE;
                break;
        }

        return Typeface.create( typeface, style);
    }

    /**
     * When the configuration is RTL and Bidi finds the whole text right-to-left, START and END are
     * swapped before being resolved to an absolute gravity. Only a resolved LEFT, RIGHT or
     * CENTER_HORIZONTAL matches its own case; every other value, including gravities combined with
     * vertical bits, falls back to ALIGN_NORMAL.
     */
    @SuppressLint("RtlHardcoded")
    public static Layout.Alignment resolveAlignment(Resources resources, int gravity, CharSequence text) {
        int direction = resources.getConfiguration().getLayoutDirection();
        if (text != null && direction == View.LAYOUT_DIRECTION_RTL) {
            Bidi bidi = new Bidi(text.toString(), Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
            if (bidi.isRightToLeft()) {
                if (gravity == Gravity.START) {
                    gravity = Gravity.END;
                } else if (gravity == Gravity.END) {
                    gravity = Gravity.START;
                }
            }
        }
        switch (Gravity.getAbsoluteGravity(gravity, direction)) {
            case Gravity.LEFT: return Layout.Alignment.ALIGN_NORMAL;
            case Gravity.RIGHT: return Layout.Alignment.ALIGN_OPPOSITE;
            case Gravity.CENTER_HORIZONTAL: return Layout.Alignment.ALIGN_CENTER;
            case Gravity.START: return Layout.Alignment.ALIGN_NORMAL;
            default: return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    /**
     * Wraps at maxWidth over a copy of the text, so spans added here never touch the caller's
     * text, and lineSpacing is used only as the alpha factor of the span.
     */
    public static StaticLayout buildStaticLayout(CharSequence javaText, TextPaint textPaint, int maxWidth, Layout.Alignment alignment, float lineSpacing) {
        SpannableStringBuilder paint = new SpannableStringBuilder(javaText);
        // The span over the whole text scales the paint's alpha by the last argument. The pre-M
        // constructor passes a multiplier of 1 and no extra spacing.
        paint.setSpan(new CharacterStyle() {
            @Override
            public void updateDrawState(TextPaint drawPaint) {
                // The int cast truncates, so alpha 255 with a factor of 0.5 becomes 127.
                drawPaint.setAlpha((int) (drawPaint.getAlpha() * lineSpacing));
            }
        }, 0, paint.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        StaticLayout layout ;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(paint, 0, javaText.length(), textPaint, maxWidth);
            builder.setAlignment(alignment); // requires API 23
            layout = builder.build();
        } else {
            layout =
                    new StaticLayout(paint, textPaint,
                    maxWidth, alignment, 1, 0, false);
        }
        return layout;
    }
    /**
     * Writes the result into scaledRect, and w and h are the half-width and half-height. With
     * preferCenter and a scale above 1, all sides move out by one inset, the smaller growth of the
     * two, so a 100 by 40 rect at scale 2 grows by 20 on every side. Otherwise each side's
     * distance from transform is multiplied by scale.
     */
    public static void scaleRectAround(PointF transform, RectF originalRect, RectF scaledRect, float scale, boolean preferCenter) {
        if (scale == 1.0f) {
            scaledRect.set(originalRect);
            return;
        }
        float w = originalRect.centerX() - originalRect.left;
        float h = originalRect.centerY() - originalRect.top;
        if (preferCenter && scale > 1.0f) {
            float dw = w * scale - w;
            float dh = h * scale - h;
            float inset = Math.min(dw, dh);
            scaledRect.left = originalRect.left - inset;
            scaledRect.top = originalRect.top - inset;
            scaledRect.right = originalRect.right + inset;
            scaledRect.bottom = originalRect.bottom + inset;
        } else {
            // This reduces to tx - (tx - left) * scale; for example, tx 50, left 0 and scale 2
            // give -50.
            scaledRect.left =
                    transform.x - (transform.x - originalRect.left) / w * (w * scale);
            scaledRect.top =
                    transform.y - (transform.y - originalRect.top) / h * (h * scale);
            scaledRect.right =
                    transform.x + (originalRect.right - transform.x) / w * (w * scale);
            scaledRect.bottom =
                    transform.y + (originalRect.bottom - transform.y) / h * (h * scale);
        }
    }

    /**
     * Gives true for ALIGN_OPPOSITE text or for text whose first character is RTL, but
     * ALIGN_OPPOSITE together with an RTL first character gives false. ALIGN_NORMAL text with an
     * LTR first character counts as right-aligned only under an RTL layout direction, and a null
     * layout gives false.
     */
    public static boolean isTextRightAligned(Layout layout, Resources resources)
    {
        if (layout == null) {
            return false;
        } else {
            boolean hintRTLOrAlignment = layout.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE;
            boolean charAt = layout.isRtlCharAt(0);
            boolean changedRight = hintRTLOrAlignment || charAt;

            if (!changedRight && layout.getAlignment() == Layout.Alignment.ALIGN_NORMAL) {
                changedRight = resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            } else if (layout.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE && charAt) {
                changedRight = false;
            }
            return changedRight;
        }
    }

    /**
     * Caps the width at the margin rect's width, or at maxWidth when there is no rect, minus
     * padding on both sides, then floors the result at 80. For example, suggested 500, margin
     * width 300 and padding 10 give 280, while a margin 50 wide gives 80.
     */
    public static float clampWidth(float suggestedWidth, Rect rectMargin, int maxWidth, float padding) {
        return Math.max(80f, Math.min(suggestedWidth, ((rectMargin != null ?
                (rectMargin.right - rectMargin.left) : maxWidth) - 2 * padding)));
    }
    /**
     * Returns the width of the widest line, or 0 for a null layout or one with no lines.
     */
    public static float maxLineWidth(Layout layout) {
        float widthMax = 0;
        if (layout != null) {
            int lineCount = layout.getLineCount();
            for (int i = 0; i < lineCount; i++) {
                widthMax = Math.max(widthMax, layout.getLineWidth(i));
            }
        }
        return widthMax;
    }
    /**
     * Takes the older com.squareup.okhttp HttpUrl, while toPathWithQuery does the same for
     * okhttp3.
     */
    public static String getRequestPath(HttpUrl httpUrl) {
        // The encoded path and query; any fragment is dropped.
        String url = httpUrl.encodedPath();
        String query = httpUrl.encodedQuery();

        return query != null ? ( url + "?" + query) : url;
    }

    /**
     * A null value or other throws through the Kotlin null check, named after the matching
     * parameter. Offsets or a length running past either string give false rather than an
     * exception, as String.regionMatches does.
     */
    public static final boolean regionMatches(String value, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        if (value == null) {
            Intrinsics.checkNotNullParameter(null, "$this$regionMatches");
            throw null;
        } else if (other == null) {
            Intrinsics.checkNotNullParameter(null, "other");
            throw null;
        } else {
            boolean result;
            if (!ignoreCase) {
                result = value.regionMatches(thisOffset, other, otherOffset, length);
            } else {
                result = value.regionMatches(
                        ignoreCase,
                        thisOffset, other, otherOffset, length);
            }
            return result;
        }
    }
    /**
     * Divides t by d/2 and then applies a cubic curve to each half, the second half mirrored.
     * Traced with b 0, c 100 and d 2, a t of 0 gives 0, 0.5 gives 6.25, 1 gives 50 and 2 gives
     * 100.
     */
    public static float easeInOutCubic(float t, float b, float c, float d) {
        float ts, tc ;
        if ((t /= d / 2) < 1) {
            tc = c/2*t*t*t + b;
        } else {
            t -= 2;
            ts = t*t*t;
            tc = c/2*(ts + 2) + b;
        }
        return tc;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged;
        // callers write "throw sneakyThrow(e)" only so that the compiler sees the branch end.
        throw (T) thrown;
    }
}
