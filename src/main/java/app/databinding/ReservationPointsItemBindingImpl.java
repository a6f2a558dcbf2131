/*
 * Binds a price point row so that tapping it selects that price point and moves a reservation flow
 * to its next page. setSelection stores a click handler and marks it dirty. executeBindings then
 * attaches one reused SelectionClickListener, carrying that handler, to the row root. On a click,
 * the listener reads the product id and duration from text views in the row and finds the matching
 * product and price point on the activity's lot. It fills the selected-reservation fragment, flips
 * the activity's layout forward and logs an analytics event.
 */
package app.databinding;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Html;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melnerio.abm.R;
import com.melnerio.consumer.MelnerioApplication;
import com.melnerio.consumer.activity.ReservationDetailsActivity;
import com.melnerio.consumer.beans.ReservationProduct;
import com.melnerio.consumer.fragment.ReservationPointsFragment;
import com.melnerio.consumer.fragment.ReservationSelectedFragment;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import app.location.ToastUtils;
import app.support.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ReservationPointsItemBindingImpl extends ReservationPointsItemBinding {

  // view ids mapped to their index in the bindings array
  public static final SparseIntArray VIEW_IDS = new SparseIntArray();

  static {
    // Slots 1 to 6 follow these ids and slot 0 holds the root RelativeLayout, so mapBindings is
    // asked for 7 slots.
    VIEW_IDS.put(R.id.price_main, 1);
    VIEW_IDS.put(R.id.price_secondary, 2);
    VIEW_IDS.put(R.id.duration, 3);
    VIEW_IDS.put(R.id.go_icon, 4);
    VIEW_IDS.put(R.id.product_id, 5);
    VIEW_IDS.put(R.id.duration_in_minutes, 6);
  }

  public final RelativeLayout rootLayout;

  /**
   * Created on the first binding pass that sees a non-null selection and reused afterwards; only
   * its value field is swapped.
   */
  public SelectionClickListener mSelectionClickListener;

  /**
   * Bit 0x1 marks a new selection and bit 0x2 a full invalidation; executeBindings acts when
   * either is set.
   */
  public long mDirtyFlags = -1L;

  public ReservationPointsItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, VIEW_IDS));
  }

  private ReservationPointsItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot indexes follow the id table, e.g. duration_in_minutes at 6 feeds durationInMinutes and
    // product_id at 5 feeds productId.
    super(bindingComponent, root, 0
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[3]
        , (android.widget.TextView) bindings[6]
        , (android.widget.ImageView) bindings[4]
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[1]
        , (com.melnerio.consumer.ui.RobotoTextView) bindings[2]
        , (android.widget.TextView) bindings[5]
        );
    this.rootLayout = (android.widget.RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
        // Sets only the invalidation bit 0x2, which drops any pending 0x1. The 0x3 mask in
        // executeBindings still catches it, so the listener is rebound.
        mDirtyFlags = 2;
    }
    requestRebind();
  }

  // reports whether bindings are still pending
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

    @Override
    public void setSelection(ReservationPointsFragment.ItemClickHandler Selection) {
        // The handler is written before the dirty bit is set, so the pass requested below sees the
        // new value.
        this.mSelection = Selection;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of property id 1, then asks the library for a pass that runs
        // executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

  // runs the pending bindings
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Flags are copied and cleared under the lock. A setSelection that arrives during this
        // pass sets its bit again and requests another pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
        ReservationPointsFragment.ItemClickHandler selection = mSelection;
        SelectionClickListener selectionOnItemClick = null;

        // With a null selection the local listener stays null, so the setOnClickListener call
        // below removes the row's click handling.
        if ((dirtyFlags & 0x3L) != 0) {
                if (selection != null) {
                    if (mSelectionClickListener == null) {
                        mSelectionClickListener = new SelectionClickListener();
                    }
                    selectionOnItemClick = mSelectionClickListener;
                    // Reusing one listener means a new selection only swaps value; the row keeps
                    // the same listener object.
                    selectionOnItemClick.value = selection;
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.rootLayout.setOnClickListener(selectionOnItemClick);
        }
    }

    // Stores the tapped price point as the selection and moves on to the selected-reservation page
    public static class SelectionClickListener implements View.OnClickListener {
        /**
         * Set by executeBindings to the current non-null selection before the listener is attached
         * to any row.
         */
        public ReservationPointsFragment.ItemClickHandler value;

        @Override
        public void onClick(View view) {
            ReservationPointsFragment.ItemClickHandler handler = this.value;
            ReservationProduct product = null;
            // The parent is compared by identity with the fragment's products container. A click
            // on a view placed anywhere else falls through, so no page change and no analytics
            // happen.
            ViewParent parent = view.getParent();
            ReservationPointsFragment fragment = handler.this$0;
            // only rows of the price point list react
            if (parent == fragment.productsContainer) {
                ReservationDetailsActivity activity = fragment.activity;
                // The row carries its product id and duration as text, which is how a click maps
                // back to data. The duration text must parse as an int or parseInt throws
                // NumberFormatException.
                String productId = ((TextView) view.findViewById(R.id.product_id)).getText().toString();
                int durationInMinutes = Integer.parseInt(((TextView) view.findViewById(R.id.duration_in_minutes))
                        .getText().toString());
                ReservationProduct.PricePoint pricePoint = null;
                // Several products can share an id, and the first one offering a price point of
                // exactly this duration wins. The copy below dereferences product and pricePoint
                // directly, so the loop must find a match.
                for (ReservationProduct candidate : activity.lot.getReservationProductsBy(productId)) {
                    pricePoint = candidate.getPricePointBy(durationInMinutes);
                    if (pricePoint != null) {
                        product = candidate;
                        break;
                    }
                }
                // Copies the product and price point fields into a fresh selection object, which
                // the activity and then the selected fragment both point to.
                ReservationProduct.SelectedPricePoint selected = new ReservationProduct.SelectedPricePoint();
                selected.lotId = product.getLotId();
                selected.pkId = productId;
                selected.productName = product.getName();
                selected.productServiceFee = product.getServiceFee();
                selected.productPromoText = product.getPromoText();
                selected.productType = product.getType();
                selected.duration = pricePoint.getDuration();
                selected.rate = pricePoint.getRate();
                selected.startDateTime = pricePoint.getStartDateTime();
                selected.endDateTime = pricePoint.getEndDateTime();
                activity.selectedPricePoint = selected;

                ReservationSelectedFragment selectedFragment = activity.reservationSelectedFragment;
                // The payment mode is chosen from the wallet flags. If the wallet is available and
                // preauthorized with no masked wallet yet, one is requested. If it is available
                // but not preauthorized, that payment mode is shown. Otherwise a non-empty stored
                // card number shows the card view, and if none of these apply no mode call is
                // made.
                if (activity.androidPayAvailable && activity.androidPayPreauthorized && activity.maskedWallet == null) {
                    selectedFragment.requestMaskedWallet();
                } else if (activity.androidPayAvailable && !activity.androidPayPreauthorized && activity.maskedWallet == null) {
                    selectedFragment.showAndroidPayMode();
                } else if (!activity.user.cardNumber.equals("")) {
                    selectedFragment.showMelnerioCard();
                }
                // The fragment's state is set first because every line after this one reads its
                // values back from defaultPricePoint.
                selectedFragment.defaultPricePoint = activity.selectedPricePoint;
                // ONSITE is matched case-insensitively, so onsite or Onsite also count.
                selectedFragment.isOnsite = selectedFragment.defaultPricePoint.productType.equalsIgnoreCase("ONSITE");
                // The calendars hold copies of the start and end instants, so changing a calendar
                // leaves the price point's own dates as they are.
                selectedFragment.entryCalendar = Calendar.getInstance();
                selectedFragment.outCalendar = Calendar.getInstance();
                selectedFragment.entryCalendar.setTime(selectedFragment.defaultPricePoint.startDateTime);
                selectedFragment.outCalendar.setTime(selectedFragment.defaultPricePoint.endDateTime);
                selectedFragment.useAndroidPay.setText(
                        Html.fromHtml(selectedFragment.getResources().getString(R.string.use_android_pay)));
                selectedFragment.title.setText(selectedFragment.defaultPricePoint.productName.toUpperCase());
                // Duration is multiplied by 60 before formatting, e.g. 90 becomes 5400, and the
                // formatted text is then passed through splitLines.
                selectedFragment.durationTxt.setText(selectedFragment.splitLines(ToastUtils.formatDuration(
                        selectedFragment.defaultPricePoint.duration * 60, ToastUtils.DURATION_FORMAT)));
                // Onsite products hide the card info; nothing in this method makes it visible
                // again for other products.
                if (selectedFragment.defaultPricePoint.productType.equalsIgnoreCase("ONSITE")) {
                    selectedFragment.cardInfo.setVisibility(View.GONE);
                }
                // Tints the arrow by multiplying its drawable with the action arrow color.
                selectedFragment.infoArrow.getDrawable().setColorFilter(new PorterDuffColorFilter(
                        selectedFragment.getResources().getColor(R.color.action_arrow_icon), PorterDuff.Mode.MULTIPLY));
                // Dates and times are formatted with the default locale and time zone, in the
                // patterns shown.
                selectedFragment.entryDate.setText(
                        new SimpleDateFormat("MMM dd, yyyy").format(selectedFragment.defaultPricePoint.startDateTime));
                selectedFragment.entryTime.setText(
                        new SimpleDateFormat("h:mm a").format(selectedFragment.defaultPricePoint.startDateTime));
                selectedFragment.outDate.setText(
                        new SimpleDateFormat("MMM dd, yyyy").format(selectedFragment.defaultPricePoint.endDateTime));
                selectedFragment.outTime.setText(
                        new SimpleDateFormat("h:mm a").format(selectedFragment.defaultPricePoint.endDateTime));
                // The promo text is parsed as HTML, so markup in it becomes styled text.
                selectedFragment.promoText.setText(Html.fromHtml(selectedFragment.defaultPricePoint.productPromoText));
                // The price display, step indicator and reserve button are updated only after all
                // fields above are in place.
                selectedFragment.updatePriceDisplay();
                activity.stepIndicator.advance();
                selectedFragment.updateReserveButton();

                ViewFlipper layoutFlipper = activity.layoutFlipper;
                // The animations are set before showNext so that this flip uses the go-next
                // transition.
                layoutFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.flipper_animation_go_next_in));
                layoutFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.flipper_animation_go_next_out));
                layoutFlipper.showNext();

                try {
                    // The properties describe the selection just made. A JSONException from put is
                    // only printed, and the page change already done stands.
                    JSONObject properties = new JSONObject();
                    properties.put("app client", AppConfig.getAppClient());
                    properties.put("id", activity.selectedPricePoint.lotId);
                    properties.put("product", activity.selectedPricePoint.productName);
                    properties.put("duration", activity.selectedPricePoint.duration);
                    properties.put("rate", activity.selectedPricePoint.rate);
                    properties.put("context", "Reservation Products View");
                    MixpanelAPI analytics = MelnerioApplication.mixpanel;
                    // When analytics.hasOptedOutTracking() is true the event is not sent; the return skips only
                    // logging, since all page changes are already done.
                    if (analytics.hasOptedOutTracking()) {
                        return;
                    }
                    // Sent only when the user has not opted out of tracking.
                    analytics.track("next - rp-block", properties);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so the selection can only be set through setSelection.
        return false;
    }
}
