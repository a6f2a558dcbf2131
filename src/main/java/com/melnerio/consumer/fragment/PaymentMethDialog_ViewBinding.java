/*
 * Wires a PaymentMethDialog's views to its fields and click handlers, following the Butter Knife
 * Unbinder pattern. The constructor looks up each required view in the source layout and stores
 * the typed ones on the dialog. It also keeps the five clickable views in its own fields, each
 * with a debouncing click listener. The handlers reach into the dialog's
 * ReservationDetailsActivity and its ReservationSelectedFragment to switch between wallet and card
 * payment, usually closing the dialog afterwards. unbind reverses this once: it clears the dialog
 * fields, detaches every listener and drops the view references.
 */
package com.melnerio.consumer.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.Wallet;
import com.melnerio.abm.R;
import com.melnerio.consumer.activity.ReservationDetailsActivity;
import com.melnerio.consumer.permission.Rationale;

import butterknife.internal.Utils;

import app.ui.fragments.PermissionRequestFragment;

/**
 * A non-null target marks live bindings; unbind sets it to null, and that is how a second unbind
 * is detected.
 */
public class PaymentMethDialog_ViewBinding implements Unbinder {
  public PaymentMethDialog target;

  /**
   * These view fields exist so unbind can remove the listeners; cancel_select and ccard_layout are
   * kept only here, with no matching field on the dialog.
   */
  public View selectPaymentMethodView;

  public View walletCardView;

  public View editWalletCardView;

  public View cancelSelectView;

  public View cardLayoutView;

  /**
   * The Butter Knife find and cast helpers throw when an id is missing from source or has the
   * wrong type, so the layout must hold all eight ids before the dialog is bound.
   */
  public PaymentMethDialog_ViewBinding(final PaymentMethDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.select_payment_method, "field 'selectPaymentMethod' and method 'onSelectPaymentMethodClick'");
    target.selectPaymentMethod = Utils.castView(view, R.id.select_payment_method, "field 'selectPaymentMethod'", RelativeLayout.class);
    selectPaymentMethodView = view;
    // DebouncingOnClickListener drops clicks that follow too closely on an earlier one, so a quick
    // double tap runs each handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectPaymentMethod.setVisibility(View.VISIBLE);
      }
    });
    target.walletFragmentContainer = Utils.findRequiredViewAsType(source, R.id.wallet_fragment_container, "field 'walletFragmentContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.wallet_card, "field 'walletCard' and method 'onWalletCardClick'");
    target.walletCard = Utils.castView(view, R.id.wallet_card, "field 'walletCard'", TextView.class);
    walletCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // With no masked wallet loaded the tap does nothing and the dialog stays open.
        PaymentMethDialog dialog = target;
        ReservationDetailsActivity activity = dialog.activity;
        // Only switch to the wallet when one has been loaded
        if (activity.maskedWallet != null) {
          ReservationSelectedFragment selectedFragment = activity.reservationSelectedFragment;
          // These three calls switch the reservation screen to wallet mode and refresh its reserve
          // button and price, all before the dialog closes.
          selectedFragment.showAndroidPayMode();
          selectedFragment.updateReserveButton();
          selectedFragment.updatePriceDisplay();
          dialog.close();
        }
      }
    });
    target.addCard = Utils.findRequiredViewAsType(source, R.id.add_card, "field 'addCard'", TextView.class);
    target.walletLayoutTitle = Utils.findRequiredViewAsType(source, R.id.wallet_layout_title, "field 'walletLayoutTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_wallet_card, "field 'editWalletCard' and method 'onEditWalletCardClick'");
    target.editWalletCard = Utils.castView(view, R.id.edit_wallet_card, "field 'editWalletCard'", Button.class);
    editWalletCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        ReservationDetailsActivity activity = target.activity;
        MaskedWallet maskedWallet = activity.maskedWallet;
        // Asks the Wallet API to change the loaded masked wallet, passing both transaction ids
        // taken from it along with request code 105; the answer is not handled in this listener,
        // and the dialog stays open.
        Wallet.Payments.changeMaskedWallet(activity.googleApiClient, maskedWallet.getGoogleTransactionId(), maskedWallet.getMerchantTransactionId(), 105);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_select, "method 'onCancelSelectionClick'");
    cancelSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.ccard_layout, "method 'onCardLayoutClick'");
    cardLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        PaymentMethDialog dialog = target;
        // The add_card label picks the action: while it shows the add-card string the tap starts
        // card scanning, otherwise it switches the reservation screen to card mode and closes the
        // dialog.
        if (dialog.addCard.getText().equals(dialog.getString(R.string.add_card_reservation))) {
          // Adding a card needs the camera; ask for it first if not granted
          if (ContextCompat.checkSelfPermission(dialog.getActivity(), "android.permission.CAMERA") != 0) {
            ReservationDetailsActivity activity = dialog.activity;
            String[] permissions = {"android.permission.CAMERA"};
            activity.getString(android.R.string.yes);
            String warning = activity.getString(R.string.permissions_camera_warning);
            String title = activity.getString(R.string.permissions_dialog_title_denied);
            String yes = activity.getString(android.R.string.yes);
            String no = activity.getString(android.R.string.no);
            // The Rationale carries the denied title, the camera warning, the yes/no labels and a
            // listener built on the dialog; the request goes through the activity with request
            // code 112.
            PaymentMethDialog$1 listener = new PaymentMethDialog$1(dialog);
            PermissionRequestFragment.request(activity, 112, permissions, new Rationale(title, warning, yes, no, false, true, listener));
          } else {
            // With the camera already granted the scanner opens at once and the dialog is left
            // open.
            dialog.activity.cardScanner.openCamera();
          }
        } else {
          ReservationSelectedFragment selectedFragment = dialog.activity.reservationSelectedFragment;
          selectedFragment.showMelnerioCard();
          selectedFragment.updateReserveButton();
          selectedFragment.updatePriceDisplay();
          dialog.close();
        }
      }
    });
  }

  /**
   * Call at most once per binding, since a second call finds target null and throws. The listeners
   * capture the dialog, so detaching them stops the views from holding it.
   */
  @Override
  public void unbind() {
    PaymentMethDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectPaymentMethod = null;
    target.walletFragmentContainer = null;
    target.walletCard = null;
    target.addCard = null;
    target.walletLayoutTitle = null;
    target.editWalletCard = null;

    selectPaymentMethodView.setOnClickListener(null);
    selectPaymentMethodView = null;
    walletCardView.setOnClickListener(null);
    walletCardView = null;
    editWalletCardView.setOnClickListener(null);
    editWalletCardView = null;
    cancelSelectView.setOnClickListener(null);
    cancelSelectView = null;
    cardLayoutView.setOnClickListener(null);
    cardLayoutView = null;
  }
}
