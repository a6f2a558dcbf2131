// Stand-in for the Google Pay wallet API (not served; a payment service is not rebuilt): the wallet
// a user would pick; the stand-in never hands one out.
package com.google.android.gms.wallet;

public final class MaskedWallet {

    private String googleTransactionId;
    private String merchantTransactionId;
    private String[] paymentDescriptions;
    private InstrumentInfo[] instrumentInfos;

    private MaskedWallet() {
    }

    public String getGoogleTransactionId() {
        return googleTransactionId;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public String[] getPaymentDescriptions() {
        return paymentDescriptions;
    }

    public InstrumentInfo[] getInstrumentInfos() {
        return instrumentInfos;
    }
}
