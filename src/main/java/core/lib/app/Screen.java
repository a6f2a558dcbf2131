package core.lib.app;

import android.content.res.Resources;

/**
 * The screen's measures.
 */
public final class Screen {

    /** Pixels to a density-independent pixel. */
    public static float density = Resources.getSystem().getDisplayMetrics().density;

    private Screen() {
    }
}
