package com.jalteren.sdk.transport;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.authentication.AuthenticationProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the SDK's requests. A request that needs a session gets the current access token; when
 * there is none, it waits until authentication ends and is then sent, or failed.
 */
public class RequestExecutor implements Shutdownable, AuthenticationProvider.AuthenticationListener {

    private static RequestExecutor instance;

    public RequestQueue queue;
    public AuthenticationProvider authProvider;
    public final List<JalterenRequest<?>> waitingForToken = new ArrayList<>();

    public static synchronized RequestExecutor getInstance() {
        if (instance == null) {
            instance = new RequestExecutor();
        }
        return instance;
    }

    public synchronized void configure(Context context, AuthenticationProvider authProvider) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
        this.authProvider = authProvider;
        authProvider.listeners.addIfAbsent(this);
    }

    public synchronized void execute(JalterenRequest<?> request) {
        if (queue == null) {
            throw new JalterenException(12000);
        }
        if (request.requiresAuthentication) {
            String token = authProvider.getAccessToken();
            if (token == null) {
                waitingForToken.add(request);
                return;
            }
            request.accessToken = token;
        }
        queue.add(request);
    }

    @Override
    public synchronized void onAuthenticated(String accessToken) {
        for (JalterenRequest<?> request : waitingForToken) {
            request.accessToken = accessToken;
            queue.add(request);
        }
        waitingForToken.clear();
    }

    @Override
    public synchronized void onAuthenticationFailed(Error error) {
        failWaiting(error.message);
    }

    @Override
    public synchronized void onRefreshTokenFailed() {
        failWaiting("Session ended.");
    }

    private void failWaiting(String message) {
        for (JalterenRequest<?> request : waitingForToken) {
            request.deliverError(new VolleyError(message));
        }
        waitingForToken.clear();
    }

    @Override
    public synchronized void shutdown() {
        waitingForToken.clear();
        if (authProvider != null) {
            authProvider.listeners.remove(this);
            authProvider = null;
        }
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
            queue = null;
        }
    }
}
