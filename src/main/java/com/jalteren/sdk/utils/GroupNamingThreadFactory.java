/*
 * Builds non-daemon threads in one shared thread group at priority 3. Each thread is named from
 * the group name, a process-wide pool counter and a per-factory thread counter.
 */
package com.jalteren.sdk.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory which can be used as a replacement for the default
 * implementation to assign names to executor threads.
 */
public final class GroupNamingThreadFactory implements ThreadFactory {
  public static final AtomicInteger poolNumber = new AtomicInteger(1);
  public final ThreadGroup group;
  public final AtomicInteger threadNumber = new AtomicInteger(1);
  public final String namePrefix;
  public final int priority;

  public GroupNamingThreadFactory(String groupName) {
    SecurityManager s = System.getSecurityManager();
    group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
    priority = 3;
    // This lowers the maximum priority of the whole group, so it also bounds any thread already in
    // it.
    group.setMaxPriority(priority);
    // For example, the first factory made with "net" names its threads net:pool-1-thread-1,
    // net:pool-1-thread-2 and so on.
    namePrefix = groupName + ":pool-" + poolNumber.getAndIncrement() + "-thread-";
  }

  @Override
  public Thread newThread(Runnable r) {
    Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
    if (t.isDaemon()) {
      t.setDaemon(false);
    }
    t.setPriority(priority);
    return t;
  }
}
