// Stand-in for the Google Pay wallet API (not served; a payment service is not rebuilt): the
// request the app builds, kept as given.
package com.google.android.gms.wallet;

import java.util.HashMap;
import java.util.Map;

public class PaymentMethodTokenizationParameters {

    public int tokenizationType;
    public final Map<String, String> parameters = new HashMap<>();

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final PaymentMethodTokenizationParameters parameters = new PaymentMethodTokenizationParameters();

        public Builder setPaymentMethodTokenizationType(int type) {
            parameters.tokenizationType = type;
            return this;
        }

        public Builder addParameter(String name, String value) {
            parameters.parameters.put(name, value);
            return this;
        }

        public PaymentMethodTokenizationParameters build() {
            return parameters;
        }
    }
}
