package com.melnerio.consumer.tools;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A Filter works as on a phone: on its own background thread, its results handed back on the
 * caller's looper. Robolectric's host runs the filtering on the calling thread.
 */
@Implements(Filter.class)
public class FilterOffTheMainThread {

    @RealObject
    private Filter realObject;

    @Implementation
    protected void filter(CharSequence constraint, Filter.FilterListener listener) {
        reflector(Platform.class, realObject).filter(constraint, listener);
    }

    @ForType(Filter.class)
    interface Platform {
        @Direct
        void filter(CharSequence constraint, Filter.FilterListener listener);
    }
}
