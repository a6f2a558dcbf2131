package app.client.core;

/**
 * Whether the camera is following a navigation; selecting a parkable ends it.
 */
public final class CameraDispatcher {

    public static boolean navigating;

    private CameraDispatcher() {
    }
}
