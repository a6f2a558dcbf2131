// Stand-in for the Google Pay wallet API (not served; a payment service is not rebuilt): the
// wallet requests the reservation screen sends.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Payments {

    void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode);

    void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode);

    void changeMaskedWallet(GoogleApiClient client, String googleTransactionId, String merchantTransactionId, int requestCode);
}
