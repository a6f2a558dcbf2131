/*
 * Button whose typeface comes from a table of five font assets, picked by an integer index. The
 * index is the first attribute of R.styleable.RobotoButton, or 0 when it is missing or the view is
 * built in code. applyFont loads a typeface from assets on first use and keeps it in the static
 * entry, so later buttons reuse it.
 */
package com.melnerio.consumer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.melnerio.abm.R;

public class RobotoButton extends AppCompatButton {
	public static class FontEntry {
		public String assetPath;
		public Typeface typeface;

		public FontEntry(String fontPath) {
			this.assetPath = fontPath;
		}
	}

	/**
	 * Attribute values index this array in order, so an index outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static FontEntry[] FONTS = {
		new FontEntry("fonts/roboto-regular.ttf"),
		new FontEntry("fonts/roboto-medium.ttf"),
		new FontEntry("fonts/roboto-bold.ttf"),
		new FontEntry("fonts/roboto-light.ttf"),
		new FontEntry("fonts/roboto-black.ttf"),
	};

	public RobotoButton(Context context, AttributeSet attributes) {
		super(context, attributes);
		TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.RobotoButton);
		applyFont(context, array.getInt(0, 0));
		array.recycle();
	}

	public RobotoButton(Context context) {
		super(context);
		applyFont(context, 0);
	}

	public void applyFont(Context context, int font) {
		FontEntry fontEntry = FONTS[font];
		Typeface typeface = fontEntry.typeface;
		if (typeface == null) {
			fontEntry.typeface = typeface = Typeface.createFromAsset(context.getAssets(), fontEntry.assetPath);
		}
		super.setTypeface(typeface);
	}
}
