// Stand-in for the Google Pay wallet API (not served; a payment service is not rebuilt): the
// request the app builds, kept as given.
package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

public class Cart {

    public String currencyCode;
    public String totalPrice;
    public final List<LineItem> lineItems = new ArrayList<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final Cart cart = new Cart();

        public Builder setCurrencyCode(String currencyCode) {
            cart.currencyCode = currencyCode;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            cart.totalPrice = totalPrice;
            return this;
        }

        public Builder addLineItem(LineItem item) {
            cart.lineItems.add(item);
            return this;
        }

        public Cart build() {
            return cart;
        }
    }
}
