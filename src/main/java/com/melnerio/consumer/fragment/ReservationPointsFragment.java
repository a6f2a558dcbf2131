/*
 * Builds the list of reservation price points for the lot shown in ReservationDetailsActivity.
 * onCreateView either uses products the lot already holds or asks the lot to fetch them; either
 * way it marks the activity's products as loaded and runs ProductsLoadTask. That task refreshes
 * the user in the background while the e-mail is unconfirmed. On success it builds a new User and,
 * if the e-mail is confirmed, adds a title row per product and one bound row per price point to
 * productsContainer. An unconfirmed e-mail, an empty product list or a server error each shows a
 * toast and finishes the activity.
 */
package com.melnerio.consumer.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.melnerio.abm.R;
import com.melnerio.consumer.activity.ReservationDetailsActivity;
import com.melnerio.consumer.beans.Outcome;
import com.melnerio.consumer.beans.ReservationProduct;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.service.ServerAgent;

import app.databinding.ReservationPointsItemBinding;
import app.location.ToastUtils;

@SuppressLint("ValidFragment")
public class ReservationPointsFragment extends Fragment {

    public ReservationDetailsActivity activity;

    public LinearLayout productsContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The host must be a ReservationDetailsActivity or this cast throws; the callback and the
        // task both reuse this reference.
        activity = (ReservationDetailsActivity) getActivity();

        View view = inflater.inflate(R.layout.reservations_list_layout, container, false);

        productsContainer = (LinearLayout) view.findViewById(R.id.reservations);

        if (activity.lot.products.size() > 0) {
            activity.productsLoaded = true;
            new ProductsLoadTask().execute();
        } else {
            // The callback runs after the request completes, when the fragment may already be
            // removed; isAdded stops it from building rows or finishing the activity then.
            activity.lot.requestProducts(() -> {
                if (!isAdded()) return;

                if (activity.lot.products.size() > 0) {
                    activity.productsLoaded = true;
                    new ProductsLoadTask().execute();
                } else {
                    // Products are still empty after the fetch, so the screen closes with a
                    // message.
                    ToastUtils.showToast(R.string.reservation_not_available_now, Toast.LENGTH_LONG);
                    activity.supportFinishAfterTransition();
                }
            });
        }

        return view;
    }

    /**
     * An instance is set as each row binding's selection handler; it only holds the outer fragment
     * reference.
     */
    public class ItemClickHandler {
        public final ReservationPointsFragment this$0 = ReservationPointsFragment.this;
    }

    /** Lists the products again, for a user who may have signed in or confirmed the e-mail since. */
    public void update() {
        // onSuccess appends to productsContainer, so old rows are removed first or each call would
        // duplicate the list; onCreateView must have run, or the container is null.
        productsContainer.removeAllViews();
        new ProductsLoadTask().execute();
    }

    public class ProductsLoadTask extends ServerAgent.NetworkAsyncTask<Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void runInBackground(Void... params) {
            // Refresh the user only while the e-mail is still unconfirmed
            if (!new User().emailConfirmed) {
            	// onSuccess constructs a fresh User after this step instead of reusing the one
            	// tested here.
            	ServerAgent.fetchUser();
            }
        }

        @Override
        public void onSuccess() {
            // getResources and getString throw on a detached fragment, so nothing runs once the
            // fragment is gone.
            if (!isAdded()) return;
        	activity.user = new User();
            if (activity.user.emailConfirmed) {
                // Runs on every successful load with a confirmed e-mail, so each update call
                // repeats it.
                activity.onEmailConfirmed();
                LayoutInflater vi = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Rows are appended into one flat container: a product's title row, then its price
                // points in getPricePoints order, then the next product.
                for (ReservationProduct product : activity.lot.products) {

                    View view = vi.inflate(R.layout.reservation_simple_title, null);

                    TextView title = (TextView) view.findViewById(R.id.title);
                    title.setText(product.getName().toUpperCase());

                    productsContainer.addView(view);

                    for (ReservationProduct.PricePoint pricePoint : product.getPricePoints()) {
                        // Whole and fractional parts are shown apart. A rate of 12.5 gives "12.5",
                        // so priceMain gets the currency plus "12." and priceSecondary
                        // gets formatDecimals("5"). The string must hold a '.', or the [1] index
                        // throws.
                        String rate = String.valueOf(pricePoint.getRate());
                        LinearLayout pPointContainer = productsContainer;
                        LayoutInflater pointsInflater = (LayoutInflater) activity.getApplicationContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
                        String x = rate;

                        ReservationPointsItemBinding binding = DataBindingUtil.inflate(pointsInflater, R.layout.reservation_product_price_point, null, false);
                        binding.setSelection(new ItemClickHandler());
                        binding.productId.setText(product.getPkReservationProduct());
                        binding.priceMain.setText(activity.lot.currency + x.split("\\.")[0] + ".");
                        binding.priceSecondary.setText(activity.formatDecimals(x.split("\\.")[1]));
                        // The duration is multiplied by 60 before formatting, so 90 becomes 5400,
                        // while durationInMinutes keeps the raw 90 that a tap on the row reads.
                        binding.duration.setText(ToastUtils.formatDuration(pricePoint.getDuration() * 60, ToastUtils.DURATION_FORMAT));
                        binding.durationInMinutes.setText(String.valueOf(pricePoint.getDuration()));
                        binding.goIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.action_arrow_icon), PorterDuff.Mode.MULTIPLY));

                        pPointContainer.addView(binding.getRoot());
                    }
                }
            } else {
                // A user still unconfirmed after the refresh gets no rows; the screen closes with
                // a message.
                ToastUtils.showToast(R.string.email_not_confirmed_message, Toast.LENGTH_LONG);
                activity.supportFinishAfterTransition();
            }
        }

        @Override
        public void onError(int statusCode) {
            if (!isAdded()) return;
            // Outcome.getResource maps the status code to a message resource, then the screen
            // closes because no rows can be listed.
            ToastUtils.showToast(getString(Outcome.getResource(statusCode)), Toast.LENGTH_LONG);
            activity.supportFinishAfterTransition();
        }
    }
}
