package com.melnerio.consumer.beans;

/**
 * A discount code applied to a reservation.
 */
public class Coupon {

    private final String id;

    public Coupon(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
