// Stand-in for the Google Pay wallet API (not served; a payment service is not rebuilt).
package com.google.android.gms.wallet;

public final class PaymentMethodTokenizationType {
    public static final int PAYMENT_GATEWAY = 1;

    private PaymentMethodTokenizationType() {
    }
}
