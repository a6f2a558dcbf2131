package com.jalteren.sdk.utils;

import android.os.PowerManager;
import android.util.SparseArray;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A wake-lock pool.
 */
public class WakelockPool {
  
  @SuppressWarnings("unused")
  private static final Logger logger = LoggerFactory.getLogger(WakelockPool.class);

  /**
   * Every lock releases itself after 60 seconds even if release is never called.
   */
  public static final long timeoutMillis = TimeUnit.SECONDS.toMillis(60);

  public static boolean enabled = false;

  public static PowerManager powerManager;

  public static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
  public static int nextId = 1;

  /**
   * Obtains a WL for the given tag.
   * @param tag The tag.
   * @return A wake lock ID
   */
  public static int obtain(String tag) {
    if (powerManager == null) {
      // Id 0 means no lock was taken; release(0) does nothing.
      return 0;
    }

    if (!enabled) {
      return 0;
    }

    synchronized (wakeLocks) {
      int wakelockId = nextId;
      ++nextId;
      // Wraps to 1 after overflow so ids stay positive and never equal 0.
      if (nextId <= 0) {
        nextId = 1;
      }

      PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
      // Not reference counted, so a single release frees it.
      wl.setReferenceCounted(false);
      wl.acquire(timeoutMillis);
      wakeLocks.put(wakelockId, wl);
      return wakelockId;
    }
  }

  /**
   * Releases. Do nothing if the id is 0.
   * @param wakelockId The wake lock Id.
   * @return If released
   */
  public static boolean release(int wakelockId) {
    if (wakelockId == 0) {
      return false;
    }

    synchronized (wakeLocks) {
      PowerManager.WakeLock wl = wakeLocks.get(wakelockId);
      if (wl != null) {
        wl.release();
        wakeLocks.remove(wakelockId);
        return true;
      }
    }

    return false;
  }

  /**
   * Releases all wake locks.
   */
  public static void releaseAll() {
    synchronized (wakeLocks) {
      int count = wakeLocks.size();
      for (int i = 0; i < count; ++i) {
        PowerManager.WakeLock wl = wakeLocks.valueAt(i);
        try {
          // Timed locks may already have expired, so only held locks are released.
          if (wl.isHeld()) {
            wl.release();
          }
        } catch (Exception ex) {
          // Do nothing.
        }
      }

      wakeLocks.clear();

      // Ids start again at 1 once the pool is empty.
      nextId = 1;
    }
  }

}
