// Stand-in for the Places SDK (the served 6.x needs play-services 18+ and Compose): a place that
// matches a query, by the Places service's id for it.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String fullText;

    public AutocompletePrediction(String placeId, String primaryText, String fullText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return new SpannableString(primaryText);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(fullText);
    }
}
