package com.melnerio.consumer.tools;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the main looper run, as the phone's would, until a condition holds. */
public final class Waiting {

    private Waiting() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
