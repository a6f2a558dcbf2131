// Stand-in for the Google Pay wallet API (not served; a payment service is not rebuilt): no wallet
// is set up here, so a request gets no wallet back and the reservation is paid by card.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Wallet {

    public static final Payments Payments = new Payments() {
        @Override
        public void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
        }

        @Override
        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
        }

        @Override
        public void changeMaskedWallet(GoogleApiClient client, String googleTransactionId, String merchantTransactionId,
                int requestCode) {
        }
    };

    private Wallet() {
    }
}
