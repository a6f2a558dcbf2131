package com.jalteren.sdk.phs;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Bounded queue for PHS samples. Drops the oldest sample when full and ignores null samples.
 */
@SuppressWarnings("serial")
public final class PhsQueue extends ConcurrentLinkedQueue<Phs> {

    /**
     * Max size of queue.
     */
    public int capacity = 1000;

    /**
     * Default max queue size.
     */
    public PhsQueue() {

    }

    /**
     * Queue with specific max length.
     */
    public PhsQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Synchronized so the size check, eviction and add happen as one step; with capacity 5, the
     * sixth add drops the first sample. A null sample returns false instead of throwing.
     */
    @Override
    public synchronized boolean add(Phs o) {
        if (o == null) {
            return false;
        }

        // size() on ConcurrentLinkedQueue walks the whole list, so each add costs time in
        // proportion to the queue length.
        if (size() >= capacity) {
            poll();
        }
        return super.add(o);
    }
}
