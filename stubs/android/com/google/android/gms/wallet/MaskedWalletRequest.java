// Stand-in for the Google Pay wallet API (not served; a payment service is not rebuilt): the
// request the app builds, kept as given.
package com.google.android.gms.wallet;

public class MaskedWalletRequest {

    public String merchantName;
    public boolean phoneNumberRequired;
    public boolean shippingAddressRequired;
    public String currencyCode;
    public String estimatedTotalPrice;
    public Cart cart;
    public PaymentMethodTokenizationParameters tokenizationParameters;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final MaskedWalletRequest request = new MaskedWalletRequest();

        public Builder setMerchantName(String merchantName) {
            request.merchantName = merchantName;
            return this;
        }

        public Builder setPhoneNumberRequired(boolean required) {
            request.phoneNumberRequired = required;
            return this;
        }

        public Builder setShippingAddressRequired(boolean required) {
            request.shippingAddressRequired = required;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            request.currencyCode = currencyCode;
            return this;
        }

        public Builder setEstimatedTotalPrice(String price) {
            request.estimatedTotalPrice = price;
            return this;
        }

        public Builder setCart(Cart cart) {
            request.cart = cart;
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            request.tokenizationParameters = parameters;
            return this;
        }

        public MaskedWalletRequest build() {
            return request;
        }
    }
}
