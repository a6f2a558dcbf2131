/*
 * Edit text that sets its typeface from a five-entry font table, loading each asset on first use
 * and caching it in a static entry. It has only the XML constructor, so it has to be inflated from
 * a layout.
 */
package com.melnerio.consumer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.melnerio.abm.R;

public class RobotoEditText extends AppCompatEditText {
	public static class FontEntry {
		public String assetPath;
		public Typeface typeface;

		public FontEntry(String fontPath) {
			this.assetPath = fontPath;
		}
	}

	public static FontEntry[] FONTS = {
		new FontEntry("fonts/roboto-regular.ttf"),
		new FontEntry("fonts/roboto-medium.ttf"),
		new FontEntry("fonts/roboto-bold.ttf"),
		new FontEntry("fonts/roboto-light.ttf"),
		new FontEntry("fonts/roboto-black.ttf"),
	};

	public RobotoEditText(Context context, AttributeSet attributes) {
		super(context, attributes);
		// Reads the text view's styleable, so the font attribute is written the same way as on
		// RobotoTextView.
		TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.RobotoTextView);
		int font = array.getInt(0, 0);
		FontEntry fontEntry = FONTS[font];
		Typeface typeface = fontEntry.typeface;
		if (typeface == null) {
			fontEntry.typeface = typeface = Typeface.createFromAsset(context.getAssets(), fontEntry.assetPath);
		}
		super.setTypeface(typeface);
		array.recycle();
	}
}
