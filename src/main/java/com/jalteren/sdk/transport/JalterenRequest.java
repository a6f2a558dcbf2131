package com.jalteren.sdk.transport;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.jalteren.sdk.AppConstants;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.model.IEntity;
import com.jalteren.sdk.model.JsonRestEntityBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * An SDK request: its answer is JSON read into the response class. An answer whose error object
 * carries a status id is delivered as a {@link ServerResponseError}.
 */
public class JalterenRequest<T> extends Request<T> implements IJalterenRequest {

    public static final Gson GSON = new Gson();

    public final Class<T> responseClass;
    public final Response.Listener<T> listener;
    public final boolean requiresAuthentication;
    public final boolean addDefaultHeaders;
    public final boolean compressBody;
    public final Priority priority;
    public final String contentType;
    public final byte[] content;
    /**
     * Set by RequestExecutor just before the request is queued.
     */
    public String accessToken;

    public JalterenRequest(Builder<T> builder, String url) {
        super(builder.method, url, builder.errorListener);
        responseClass = builder.responseClass;
        listener = builder.listener;
        requiresAuthentication = builder.requiresAuthentication;
        addDefaultHeaders = builder.addDefaultHeaders;
        compressBody = builder.compressBody;
        priority = builder.priority;
        contentType = builder.contentType;
        content = builder.content;
        setShouldCache(builder.shouldCache);
        if (builder.retryPolicy != null) {
            setRetryPolicy(builder.retryPolicy);
        }
    }

    public void execute() {
        RequestExecutor.getInstance().execute(this);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (addDefaultHeaders) {
            headers.put("Accept", "application/json");
        }
        if (accessToken != null) {
            headers.put("Authorization", "Bearer " + accessToken);
        }
        if (compressBody && content != null) {
            headers.put("Content-Encoding", "gzip");
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return contentType != null ? contentType : "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        if (content == null || !compressBody) {
            return content;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(content);
            gzip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            return content;
        }
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T result = GSON.fromJson(bodyOf(response), responseClass);
            if (result instanceof IEntity) {
                IEntity entity = (IEntity) result;
                if (!entity.isValid()) {
                    return Response.error(new ParseError(new JalterenException(1006)));
                }
                if (entity.getStatusId() != 0) {
                    return Response.error(new ServerResponseError(response, entity.getStatusId(), entity.getStatusText()));
                }
                entity.postParse();
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * An HTTP error whose body holds the server's error object becomes a ServerResponseError.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        if (response == null || response.data == null) {
            return volleyError;
        }
        try {
            JsonRestEntityBase<?> entity = GSON.fromJson(bodyOf(response), JsonRestEntityBase.class);
            if (entity != null && entity.error != null) {
                return new ServerResponseError(response, entity.getStatusId(), entity.getStatusText());
            }
        } catch (RuntimeException ignored) {
            // not the server's error object
        }
        return volleyError;
    }

    private static String bodyOf(NetworkResponse response) {
        return new String(response.data, Charset.forName(
                HttpHeaderParser.parseCharset(response.headers, AppConstants.UTF8_CHARSET.name())));
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * The address is url when set, else baseUrl followed by endpoint, path or requestName.
     */
    public static class Builder<T> {
        public final Class<T> responseClass;
        public final Response.Listener<T> listener;
        public final Response.ErrorListener errorListener;
        public final Map<String, String> parameters = new LinkedHashMap<>();

        public String endpoint;
        public String baseUrl;
        public String path;
        public String url;
        public String requestName;
        public boolean requiresAuthentication;
        public boolean shouldCache = true;
        public boolean addDefaultHeaders = true;
        public boolean addDefaultParameters = true;
        public boolean compressBody;
        /**
         * Unset, a request with a body is a POST and one without a GET.
         */
        public int method = Method.DEPRECATED_GET_OR_POST;
        public Priority priority = Priority.NORMAL;
        public com.android.volley.RetryPolicy retryPolicy;
        public String contentType;
        public byte[] content;

        public Builder(Class<T> responseClass, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            this.responseClass = responseClass;
            this.listener = listener;
            this.errorListener = errorListener;
        }

        public void setParameter(String name, String value) {
            parameters.put(name, value);
        }

        public void setBody(Object body) {
            setBody(method, null, GSON.toJson(body).getBytes(AppConstants.UTF8_CHARSET));
        }

        public void setBody(int method, String contentType, byte[] content) {
            this.method = method;
            this.contentType = contentType;
            this.content = content;
        }

        public IJalterenRequest build() {
            if (method == Method.DEPRECATED_GET_OR_POST) {
                method = content != null ? Method.POST : Method.GET;
            }
            if (addDefaultParameters && !parameters.containsKey("appId") && JalterenCore.configuration != null) {
                parameters.put("appId", JalterenCore.configuration.appId);
            }
            String address = url;
            if (address == null) {
                String name = endpoint != null ? endpoint : path != null ? path : requestName;
                address = baseUrl + "/" + name;
            }
            Uri.Builder uri = Uri.parse(address).buildUpon();
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                if (parameter.getValue() != null) {
                    uri.appendQueryParameter(parameter.getKey(), parameter.getValue());
                }
            }
            return new JalterenRequest<>(this, uri.build().toString());
        }
    }
}
