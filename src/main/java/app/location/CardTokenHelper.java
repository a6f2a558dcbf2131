package app.location;

import android.content.Context;

import com.melnerio.abm.R;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;

/**
 * Turns a scanned card into a Stripe token, as the card screen does for a typed one.
 */
public class CardTokenHelper {

    public final Stripe stripe;

    public CardTokenHelper(Context context) {
        stripe = new Stripe(context, context.getString(R.string.stripe_key));
    }

    public void createToken(String number, int expiryMonth, int expiryYear, String cvc, TokenCallback callback) {
        stripe.createToken(new Card(number, expiryMonth, expiryYear, cvc), callback);
    }
}
