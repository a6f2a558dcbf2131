package com.jalteren.sdk.stats.providers;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jalteren.sdk.telemetry.AndroidIdSource;
import com.jalteren.sdk.telemetry.DeviceIdProvider;
import com.jalteren.sdk.telemetry.StatsData;
import com.jalteren.sdk.utils.Security;

/**
 * Lifecycle: initialize once, snapshot any number of times, then shutDown.
 */
public abstract class StatsProvider {

    public final Context context;

    public AndroidIdSource config;

    public DeviceIdProvider host;

    public ConnectivityManager connectivityManager;

    public boolean active;


    public boolean networkPermitted;

    public boolean stopped;


    public StatsProvider(final Context context, AndroidIdSource config, DeviceIdProvider host){
        this.context = context;
        this.config = config;
        this.host = host;
    }

    /**
     * config is prepared before start so subclasses can use it. active is set only after start
     * returns, so a start that throws leaves the provider inactive.
     */
    public void initialize(){
        this.connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.networkPermitted = Security.hasPermission(config.context, Manifest.permission.ACCESS_NETWORK_STATE);
        this.config.prepare();
        this.start();
        this.active = true;
    }

    /**
     * The flags are cleared before stop so composite snapshots skip this provider. host and config
     * are null afterwards.
     */
    public void shutDown(){
        this.active = false;
        this.stopped = true;
        this.stop();
        this.host = null;
        this.config = null;
        this.connectivityManager = null;
    }

    public abstract void start();
    public abstract void stop();
    public abstract void snapshot(StatsData stats);
}
