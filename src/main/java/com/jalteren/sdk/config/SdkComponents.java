package com.jalteren.sdk.config;

import android.content.Context;

import com.jalteren.sdk.transport.Endpoint;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The SDK's setting sections and service addresses. A setting put in the config source as
 * "Section.Name" is passed on to that section.
 */
public class SdkComponents implements SdkConfigurationChangedListener {

    public final Context context;
    public final Supplier<SdkConfigSection> configSource;
    public final Supplier<SdkConfigSection> locationSourceConfig;
    public final Supplier<DataStreamConfig> dataStreamEndpoint;
    public final Supplier<ConfigEntry> statsEndpoint;
    public final Supplier<Endpoint> sessionEndpoint;
    public final AnalyticsComponent analyticsComponent = new AnalyticsComponent();
    public final Component<MobileStatsConfig> mobileStats = new Component<>(new MobileStatsConfig());
    public final Component<NetworkingConfig> networking = new Component<>(new NetworkingConfig());
    public final Map<String, SdkConfigSection> sections = new HashMap<>();

    public SdkComponents(Context context) {
        this.context = context;
        SdkConfigSection source = new SdkConfigSection();
        SdkConfigSection location = new SdkConfigSection();
        DataStreamConfig dataStream = new DataStreamConfig();
        ConfigEntry stats = new ConfigEntry();
        Endpoint session = new Endpoint("https://appsvc-ingest.example/v1/session");
        configSource = () -> source;
        locationSourceConfig = () -> location;
        dataStreamEndpoint = () -> dataStream;
        statsEndpoint = () -> stats;
        sessionEndpoint = () -> session;
        sections.put("LocationSource", location);
        sections.put("DataStream", dataStream);
        sections.put("Analytics", analyticsComponent.config);
        sections.put("MobileStats", mobileStats.config);
        sections.put("Networking", networking.config);
    }

    @Override
    public void onSdkConfigurationChanged(SdkConfigSection changed) {
        for (Map.Entry<String, String> setting : changed.values.entrySet()) {
            int dot = setting.getKey().indexOf('.');
            SdkConfigSection section = dot < 0 ? null : sections.get(setting.getKey().substring(0, dot));
            String name = dot < 0 ? null : setting.getKey().substring(dot + 1);
            if (section != null && !setting.getValue().equals(section.values.get(name))) {
                section.put(name, setting.getValue());
            }
        }
    }

    public static class Component<T extends SdkConfigSection> {
        public final T config;

        public Component(T config) {
            this.config = config;
        }

        public T getConfig() {
            return config;
        }
    }

    public static class AnalyticsComponent {
        public final AnalyticsConfig config = new AnalyticsConfig();

        public AnalyticsConfig getAnalyticsConfig() {
            return config;
        }
    }
}
