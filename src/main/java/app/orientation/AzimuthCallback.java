package app.orientation;

public interface AzimuthCallback {
    void onAzimuthChanged(float azimuth);
}
