// Stand-in for the Google Pay wallet API (not served; a payment service is not rebuilt): the
// request the app builds, kept as given.
package com.google.android.gms.wallet;

public class LineItem {

    public String currencyCode;
    public String description;
    public int role;
    public String totalPrice;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final LineItem item = new LineItem();

        public Builder setCurrencyCode(String currencyCode) {
            item.currencyCode = currencyCode;
            return this;
        }

        public Builder setDescription(String description) {
            item.description = description;
            return this;
        }

        public Builder setRole(int role) {
            item.role = role;
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            item.totalPrice = totalPrice;
            return this;
        }

        public LineItem build() {
            return item;
        }
    }
}
