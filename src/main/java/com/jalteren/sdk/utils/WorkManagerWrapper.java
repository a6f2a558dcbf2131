package com.jalteren.sdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import c.d0.f_2;
import c.d0.g_2;
import c.d0.p;
import c.d0.u;
import c.d0.x.l_2;
import c.d0.x.t.b_2;

import g.i.a.b.g.c_2;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Wrapper which lazily initializes the work manager and only uses it when the availability check
 * passes.
 */
public class WorkManagerWrapper {

  @SuppressWarnings("unused")
  private static final Logger logger = LoggerFactory.getLogger(WorkManagerWrapper.class);

  public final Context context;
  public final Helper helper;
  public u workManager;

  @SuppressLint("VisibleForTests")
  public WorkManagerWrapper(final Context context) {
    // Holding the application context avoids keeping an activity alive.
    this.context = context.getApplicationContext();
    this.helper = new Helper();
  }

  public static class Helper {}

  /**
   * Synchronized so concurrent callers initialize at most once.
   */
  public final synchronized void ensureInitialized() {
    if (workManager != null) {
      return;
    }

    final Context appContext = this.context;

    // If the check fails, workManager stays null and every later call repeats the check.
    boolean libraryReadyForUse = c_2.d.a(appContext) == 0;
    if (libraryReadyForUse) {
      workManager = l_2.a(context);
    }
  }

  /**
   * Any exception is swallowed, so cancellation is best effort.
   */
  public void cancelTask(String tag) {
    ensureInitialized();
    if (workManager != null) {
      try {
        l_2 workManagerImpl = (l_2) workManager;
        b_2 task = new b_2(workManagerImpl, tag);
        ((c.d0.x.t.q.b_2) workManagerImpl.d).a.execute(task);
      } catch (Exception e) {
      }
    }
  }

  @SuppressLint("RestrictedApi")
  public void schedule(p request) {
    ensureInitialized();
    if (workManager != null) {
      try {
        // The first entry of c_4 becomes the unique work name; an empty set throws inside the try
        // and nothing is scheduled.
        String name = (String) request.c_4.iterator().next();
        f_2 policy = f_2.REPLACE;
        l_2 workManagerImpl = (l_2) workManager;
        g_2 policy_ = g_2.REPLACE;
        if (policy == f_2.KEEP) {
          policy_ = g_2.KEEP;
        }
        new c.d0.x.g_2(workManagerImpl, name, policy_, Collections.singletonList(request), null).a();
        String msg = "Scheduled " + request.c_4;
      } catch (Exception e) {
      }
    }
  }

}
