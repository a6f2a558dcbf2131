package com.melnerio.consumer.fragment;

import com.melnerio.consumer.permission.Rationale;

/** Scans a card to add once the camera is allowed. */
public class PaymentMethDialog$1 extends Rationale.OnPermissionResult {

    public final PaymentMethDialog dialog;

    public PaymentMethDialog$1(PaymentMethDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(boolean granted) {
        if (granted) {
            dialog.activity.cardScanner.openCamera();
        }
    }
}
