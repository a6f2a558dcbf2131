/*
 * Builds a request to the app's server or to another host, picks credentials from a new User,
 * sends the request through HttpRequest and turns the outcome into a body string or a
 * ServerAgent.ServerException. Callers set method, path, baseUrl, headers and params, then call
 * readResponse, which calls sendRequest. sendRequest chooses an HttpRequest constructor by path
 * and host, runs execute with the verb from getHttpVerb and maps the response code to a result or
 * an error code. sendRequest writes pub_id into the headers map itself, so a reused instance keeps
 * that entry.
 */
package app.location;

import android.util.Log;

import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.service.ServerAgent;

import app.support.AppConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiRequest {

    public final Logger log = LoggerFactory.getLogger(ApiRequest.class);


    public HttpMethod method = HttpMethod.GET;
    public String path;
    /**
     * Defaults to the server host. sendRequest compares baseUrl with the server host to decide
     * whether pub_id and the user's credentials are attached, so for paths other than "user/" a
     * different host gets no Authorization at all.
     */
    public String baseUrl = AppConfig.getServerHost();
    /**
     * The entries go to HttpRequest's first map, which appends them to the URL as query parameters
     * rather than sending them as HTTP headers.
     */
    public HashMap<String, String> headers = new HashMap<>();
    /**
     * When this map is non-empty, HttpRequest sends it as a form-encoded request body.
     */
    public HashMap<String, String> params = new HashMap<>();


    /**
     * path stays null here, so the URL keeps the base URL's own path.
     */
    public ApiRequest(HttpMethod method) {
        this.method = method;
    }

    public ApiRequest(HttpMethod method, String path) {

        this.method = method;
        this.path = path;
    }

    /**
     * With three constants the default branch cannot run, but it throws if a constant is added to
     * HttpMethod without a case here.
     */
    public final String getHttpVerb() {
        switch (method) {
            case GET:
                return "GET";
            case PUT:
                return "PUT";
            case POST:
                return "POST";
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Sends the request and reads the whole body as UTF-8 text. A null stream gives an empty
     * string, and failures from sendRequest or the read propagate as IOException.
     */
    public String readResponse() throws IOException {
        BufferedInputStream inStream = sendRequest();

        final long httpStartTime = System.currentTimeMillis();

        StringBuilder stringBuilder = new StringBuilder();

        if (inStream != null) {
            final Writer writer = new StringWriter();
            final int bufferSize = 1024;
            final char[] buffer = new char[bufferSize];

            try {
                Reader reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));

                // Reads up to 1024 characters at a time into the StringWriter until read returns
                // -1 at end of stream.
                while (true) {
                    int rsz = reader.read(buffer);
                    if (rsz < 0) break;
                    writer.write(buffer, 0, rsz);
                }
            } finally {
                // The finally block closes the stream even when a read throws, and the IOException
                // still reaches the caller.
                inStream.close();
            }

            final long httpEndTime = System.currentTimeMillis();

            final long durationMillis = httpEndTime - httpStartTime;

            String httpResult = writer.toString();

            stringBuilder.append(httpResult);
        }
        if (inStream != null) inStream.close();
        return stringBuilder.toString();
    }

    /**
     * Returns the body stream only for HTTP 200. Every other outcome becomes a ServerException:
     * code 4 for no response or an unknown host, 2 for other status codes, and -1 for I/O or parse
     * failures.
     */
    public BufferedInputStream sendRequest() throws ServerAgent.ServerException {
        // A caller may have set headers to null, and the map is written to below.
        if (headers == null) headers = new HashMap<>();


        User user = new User();

        String token = null;

        String password = null;

        String username = null;

        String fbAccessToken = null;

        // Only the server host gets pub_id and the user's email, password, Facebook token and
        // token. For any other host all four stay null.
        if (baseUrl.equals(AppConfig.getServerHost())) {

            headers.put("pub_id", AppConfig.publisherId);
            username = user.email;
            password = user.password;
            fbAccessToken = user.facebookAccessToken;
            token = user.token;
        }

        HttpRequest request;
        // The "user/" path, matched case-insensitively, is the only path that sends login
        // credentials. A Facebook user sends email plus Facebook token as Basic credentials, an
        // empty password falls back to the token, and otherwise email and password go as Basic
        // credentials.
        if (this.path != null && this.path.equalsIgnoreCase("user/")) {

            if (user.loggedInThroughFacebook) {
                request = new HttpRequest(this.path, baseUrl, username, fbAccessToken, headers, params);
            } else if (password.isEmpty()) {
                request = new HttpRequest(this.path, baseUrl, token, headers, params);
            } else {

                request = new HttpRequest(this.path, baseUrl, username, password, headers, params);
            }
        } else {
            // A foreign host gets null username and password and no token, so execute adds no
            // Authorization header. The server host gets Token authorization.
            if (!baseUrl.equalsIgnoreCase(AppConfig.getServerHost())) {

                request = new HttpRequest(path, baseUrl, null, null, headers, params);

            } else {

                request = new HttpRequest(path, baseUrl, token, headers, params);
            }
        }

        log.trace(new StringBuilder("HTTP ").append(getHttpVerb()).append(": ").append(request.url).toString());

        try {

            // execute catches its own failures and returns null for them and after too many
            // redirects, so the stored response code, not the return value, decides the result
            // below.
            BufferedInputStream inputStream = request.execute(getHttpVerb());

            // -1 means no status was ever read, because HttpRequest starts at -1. Any other
            // non-200 code, including a 302 or 307 left after the redirect limit, is reported with
            // the server's message.
            switch (request.responseCode) {
                case -1:
                    throw new ServerAgent.ServerException(4, "No network connection");
                case HttpURLConnection.HTTP_OK:
                    return inputStream;
                default:
                    throw new ServerAgent.ServerException(2, request.responseMessage);

            }
        } catch (UnknownHostException e) {
            log.trace(new StringBuilder("Cannot resolve host ").append(baseUrl).toString());
            throw new ServerAgent.ServerException(4, e.getLocalizedMessage());
        } catch (IOException e) {
            log.trace("Recasting IOException as ServerException");
            throw new ServerAgent.ServerException(-1, request.responseMessage);
        } catch (IllegalStateException e) {
            log.trace("Unable to parse server response (did the API change?)");
            log.trace("Stack trace:");
            log.trace(Log.getStackTraceString(e));
            throw new ServerAgent.ServerException(-1, "Error: Unable to parse server response");
        }

    }

    /**
     * getHttpVerb maps each constant to the verb string passed to
     * HttpURLConnection.setRequestMethod.
     */
    public enum HttpMethod {
        GET, PUT, POST
    }
}
