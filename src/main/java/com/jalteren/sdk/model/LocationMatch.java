package com.jalteren.sdk.model;

import android.os.Parcelable;

/**
 * A place that a search matched.
 */
public abstract class LocationMatch implements Parcelable {
}
