// Stand-in for the Google Pay wallet API (not served; a payment service is not rebuilt): the
// request the app builds, kept as given.
package com.google.android.gms.wallet;

public class FullWalletRequest {

    public String googleTransactionId;
    public Cart cart;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final FullWalletRequest request = new FullWalletRequest();

        public Builder setGoogleTransactionId(String googleTransactionId) {
            request.googleTransactionId = googleTransactionId;
            return this;
        }

        public Builder setCart(Cart cart) {
            request.cart = cart;
            return this;
        }

        public FullWalletRequest build() {
            return request;
        }
    }
}
