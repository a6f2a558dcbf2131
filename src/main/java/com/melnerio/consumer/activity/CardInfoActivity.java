/*
 * Collects a payment card, typed or scanned with the camera, turns it into a Stripe token and
 * sends the token id to the server. onSaveBtnClick builds a Card from the number field, the two
 * spinners and the security code, then asks Stripe for a token. CardTokenCallback receives the
 * answer and, for a signed-in user, runs CardSaveTask, which calls ServerAgent.updateUserToken in
 * the background. The progress bar is shown when the token request starts. It is hidden by the
 * callback's failure branches and by CardSaveTask.onFinished. The background bitmap is decoded in
 * onCreate and onResume and recycled in onPause.
 */
package com.melnerio.consumer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.melnerio.abm.R;
import com.melnerio.consumer.beans.Outcome;
import com.melnerio.consumer.beans.User;
import com.melnerio.consumer.service.ServerAgent;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import app.location.ToastUtils;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Calendar;

public class CardInfoActivity extends MelnerioActivity
{
    @BindView(R.id.card_number)
    public EditText cardNumber;
    @BindView(R.id.month)
    public Spinner monthSpinner;
    @BindView(R.id.year)
    public Spinner yearSpinner;
    @BindView(R.id.card_progress)
    public ProgressBar cardProgress;

    @BindView(R.id.security_code)
    public EditText securityCode;

    /**
     * Set to null after onPause recycles it and decoded again in onResume, so it only holds a
     * usable bitmap while the screen is in the foreground.
     */
    public Bitmap backgroundBitmap;

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes up no layout space.
     */
    public void setProgressVisible(boolean visible)
    {
        if (visible)
            cardProgress.setVisibility(View.VISIBLE);
        else
            cardProgress.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the card.io scan that onTakePhotoClick starts. requestCode is not checked, so
        // any result carrying the scan extra fills the number field.
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT))
        {
            CreditCard result = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            // Only the card number is taken from the scan result, and a null number leaves the
            // field as it was.
            final String sign = result.cardNumber;
            if (sign != null)
                cardNumber.setText(sign);
        }
        else if (!getIntent().getBooleanExtra("indicators", true))
        {
            supportFinishAfterTransition();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Opens the account screen first unless this screen came from a reservation detail or an
        // AccountActivity is already current. Either way, this screen then closes.
        if (!getIntent().getBooleanExtra("RESERVATION_DETAIL", false) && AccountActivity.current == null)
        {
            startActivity(new Intent(this, AccountActivity.class));
        }
        supportFinishAfterTransition();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_card_info_layout);
        ToastUtils.setStatusBarColor(this, R.color.status_panel, false);

        // Kept in a field so onPause can detach and recycle it.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_card);
        Drawable drawable = new BitmapDrawable(backgroundBitmap);
        findViewById(android.R.id.content).setBackgroundDrawable(drawable);

        // Months 1 to 12 as Integers. onSaveBtnClick reads the selected item back through toString
        // and parses it.
        ArrayList<Integer> spinnerArray = new ArrayList<>();

        // initialize the spinners
        for (int k = 1; k <= 12; k++)
            spinnerArray.add(k);
        ArrayAdapter<Integer> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(spinnerAdapter);
        monthSpinner.setPrompt(getString(R.string.month));

        // Two-digit year: the four-digit year minus 2000, the form the year spinner hands to Card.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR) - 2000;

        spinnerArray = new ArrayList<>();
        // Sixteen entries, from the current two-digit year through fifteen years ahead, inclusive.
        for (int k = thisYear; k <= thisYear + 15; k++)
            spinnerArray.add(k);

        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(spinnerAdapter);
        yearSpinner.setPrompt(getString(R.string.year));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The isRecycled check stops a bitmap from being recycled twice. The background is
        // detached first so the view never draws a recycled bitmap.
        if (!backgroundBitmap.isRecycled())
        {
            findViewById(android.R.id.content).setBackgroundDrawable(null);
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Decodes a fresh bitmap because onPause recycled the last one. On first start this also
        // replaces the bitmap set in onCreate.
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_card);
        Drawable drawable = new BitmapDrawable(backgroundBitmap);
        findViewById(android.R.id.content).setBackgroundDrawable(drawable);
    }

    @OnClick(R.id.save_btn)
    public void onSaveBtnClick(View view)
    {
        // Only the length is checked. Fifteen or more characters passes and fourteen does not.
        // Month, year and security code are passed to Stripe as entered.
        if (cardNumber.getText().length() < 15)
        {
            ToastUtils.showToast(this.getString(R.string.please_fill_all), Toast.LENGTH_SHORT);
        }
        else
        {
            // save credit card here
            setProgressVisible(true);
            // Month and year are parsed back from the spinners' Integer text. For example, picking
            // 7 and 30 gives month 7 and year 30.
            Card card = new Card(cardNumber.getText().toString(), Integer.parseInt(monthSpinner.getSelectedItem().toString()), Integer.parseInt(yearSpinner.getSelectedItem().toString()), securityCode.getText().toString());
            // The Stripe key comes from a string resource. The token request is asynchronous and
            // answers through CardTokenCallback.
            Stripe stripe = new Stripe(this, getString(R.string.stripe_key));
            stripe.createToken(card, new CardTokenCallback());
        }
    }

    @OnClick(R.id.retake_photo_btn)
    public void onTakePhotoClick(View view)
    {
        Intent scanIntent = new Intent(CardInfoActivity.this, CardIOActivity.class);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true)
                .putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
                .putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true)
                .putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
        // onActivityResult does not look at request code 100; it only checks for the scan extra.
        startActivityForResult(scanIntent, 100);
    }

    /**
     * Receives Stripe's answer. Both failure paths hide the progress bar and show the same error
     * toast.
     */
    public class CardTokenCallback implements TokenCallback
    {
        @Override
        public void onError(Exception e)
        {
            setProgressVisible(false);
            ToastUtils.showToast(R.string.error_add_ccard, Toast.LENGTH_LONG);
        }

        @Override
        public void onSuccess(Token token)
        {
            // The loggedIn flag of a newly built User decides whether the token is sent to the
            // server.
            User user = new User();
            if (user.loggedIn)
            {
                // The progress bar stays visible here; CardSaveTask.onFinished hides it.
                new CardSaveTask().execute(token.getId());
            }
            else
            {
                setProgressVisible(false);
                ToastUtils.showToast(R.string.error_add_ccard, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Sends the token id to the server off the main thread, then closes the screen on success or
     * shows the mapped error on failure.
     */
    public class CardSaveTask extends ServerAgent.NetworkAsyncTask<String, String>
    {
        public String tokenId;

        @Override
        public void runInBackground(String... params)
        {
            tokenId = params[0];
            ServerAgent.updateUserToken(tokenId);
        }

        @Override
        public void onSuccess()
        {
            // return_to_map defaults to true. By default the account screen opens, unless this
            // screen came from a reservation detail or an AccountActivity is already current.
            if (getIntent().getBooleanExtra("return_to_map", true) && !getIntent().getBooleanExtra("RESERVATION_DETAIL", false)
                    && AccountActivity.current == null)
            {
                Intent it = new Intent(CardInfoActivity.this, AccountActivity.class);
                startActivity(it);
            }
            ToastUtils.showToast(R.string.card_added, Toast.LENGTH_LONG);
            // Skips the finish call when the activity is already finishing.
            if (!isFinishing())
                supportFinishAfterTransition();
        }

        @Override
        public void onError(int resultCode)
        {
            // Outcome maps the server result code to a string resource. The screen stays open so
            // the user can try again.
            ToastUtils.showToast(Outcome.getResource(resultCode), Toast.LENGTH_LONG);
        }

        @Override
        public void onFinished()
        {
            // Hides the progress bar that onSaveBtnClick showed.
            setProgressVisible(false);
        }
    }
}
