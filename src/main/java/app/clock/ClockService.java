/*
 * Builds the Volley requests that talk to the clock endpoints of the web host. The constructor
 * sets up one request queue, a user, a shared UTC date format and a base URL made of /clock/
 * followed by the user's primaryKey. The inner request classes read those through the enclosing
 * instance, so they must be created as clockService.new ... . BaseRequest adds a cookie header,
 * parses JSON bodies with Gson into a given class and rewraps errors before the listener sees
 * them. GetRequest and PostRequest each pick an HTTP method, and PostRequest adds a form-encoded
 * timestamp body; ClockResponse and TimeSheetsResponse are the Gson targets.
 */
package app.clock;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.beans.TimeSheet;
import com.melnerio.consumer.beans.User;

import app.support.AppConfig;
import app.location.ConnectivityUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClockService {

    public final Logger logger = LoggerFactory.getLogger(ClockService.class);

    public final Context context;

    public User user;

    /**
     * Volley.newRequestQueue creates and starts this queue in the constructor; callers add
     * requests to it directly.
     */
    public RequestQueue requestQueue;

    /**
     * Shared by every PostRequest of this service; SimpleDateFormat is not thread-safe, so getBody
     * formats under a lock on this object.
     */
    public SimpleDateFormat dateFormat;

    /**
     * Computed once from user.primaryKey at construction, so a later change to primaryKey does not
     * reach it; getHeaders also checks it for beta to pick the cookie name.
     */
    public String baseUrl;

    public ClockService() {
        // Besides feeding the request queue, the context is used by deliverError to read the
        // internal_error string.
        this.context = MelnerioApplication.instance;
        // HurlStack sends requests over HttpURLConnection and is the network stack the queue is
        // built on.
        HurlStack cache = new HurlStack();
        requestQueue = Volley.newRequestQueue(context, cache);

        user = new User();

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formatted times are UTC whatever the device time zone; getBody appends the letters UTC
        // after them.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        baseUrl = AppConfig.getWwwHostHttp() + "/clock/" + user.primaryKey;
    }

    /**
     * Inner, not static, so it can use the enclosing service's logger, context, baseUrl, user and
     * dateFormat; subclasses only fix the HTTP method.
     */
    public abstract class BaseRequest<T> extends Request<T> {

        public final Gson gson = new Gson();
        public final Class<T> responseType;
        public final Response.Listener<T> listener;
        public final Response.ErrorListener errorListener;

        public BaseRequest(String url, int method, Class<T> responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.responseType = responseType;
            this.listener = listener;
            this.errorListener = errorListener;
        }

        @Override
        public void deliverError(VolleyError error) {
            logger.trace("{}: Error received: {}", getUrl(), error);
            if (error.networkResponse != null && error.networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(new VolleyError(context.getString(R.string.internal_error)));
                }
            } else if (errorListener != null) {
                errorListener.onErrorResponse(new VolleyError(error.getLocalizedMessage()));
            }
        }

        @Override
        public void deliverResponse(T response) {
            listener.onResponse(response);
        }

        @Override
        public Map<String, String> getHeaders() {
            // The map is written with put, so getDefaultHeaders has to return a mutable map.
            Map<String, String> headers = ConnectivityUtils.getDefaultHeaders();

            String cookieHead = baseUrl.contains("beta") ? "beta.melnerio" : "melnerio";
            String betaToken = user.betaToken;

            String cookie = cookieHead + "=" + betaToken;
            headers.put("Cookie", cookie);

            return headers;
        }

        @Override
        public Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // charset from the response headers, ISO-8859-1 when none is given
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "ISO-8859-1"));
                T object = gson.fromJson(json, responseType);
                // cache entry built from the response headers
                Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                return Response.success(object, entry);

            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JsonSyntaxException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        public final String getBodyContentType() {
            return "application/x-www-form-urlencoded";
        }

    }

    /**
     * Adds only the GET method to the behaviour of BaseRequest.
     */
    public class GetRequest<T> extends BaseRequest<T> {

        public GetRequest(String url, Class<T> responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(url, Request.Method.GET, responseType, listener, errorListener);
        }

    }

    /**
     * POST whose body holds only the given timestamp as a form field.
     */
    public class PostRequest<T> extends BaseRequest<T> {

        /**
         * Kept as given and formatted only when Volley asks for the body.
         */
        public final Date timestamp;

        public PostRequest(String url, Date timestamp, Class<T> responseType, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(url, Request.Method.POST, responseType, listener, errorListener);
            this.timestamp = timestamp;
        }

        @Override
        public final byte[] getBody() {
            String timeParam;
            synchronized (dateFormat) {
                timeParam = "timestamp=" + dateFormat.format(timestamp) + "UTC";
            }
            return timeParam.getBytes();
        }

    }

    /**
     * Gson target for clock-in and clock-out replies; clock_id maps to clockId, which
     * TimeSheetManager hands to its callback.
     */
    public class ClockResponse {
        @SerializedName("clock_id")
        public String clockId;
    }

    /**
     * Gson target for a reply whose events array becomes a list of TimeSheet; a missing events key
     * leaves the list null, which onTimeSheetsResponse turns into an empty list.
     */
    public class TimeSheetsResponse {
        @SerializedName("events")
        public List<TimeSheet> events;
    }

}
