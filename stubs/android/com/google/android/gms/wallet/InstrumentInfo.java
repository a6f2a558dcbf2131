// Stand-in for the Google Pay wallet API (not served; a payment service is not rebuilt): the card a
// wallet would hold.
package com.google.android.gms.wallet;

public final class InstrumentInfo {

    private String instrumentType;
    private String instrumentDetails;

    private InstrumentInfo() {
    }

    public String getInstrumentType() {
        return instrumentType;
    }

    public String getInstrumentDetails() {
        return instrumentDetails;
    }
}
