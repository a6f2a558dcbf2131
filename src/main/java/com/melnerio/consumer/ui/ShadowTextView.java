/*
 * Text view that sets its shadow and font from XML attributes in its only constructor. A nonzero
 * shadow color applies a shadow with the given radius and offsets, and a zero color, which is also
 * the default, clears any shadow. The font index picks one of three assets, each loaded on first
 * use and cached statically. The setTypeface overrides do nothing, so the font set here stays.
 */
package com.melnerio.consumer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melnerio.abm.R;

public class ShadowTextView extends TextView {
	public static class FontEntry {
		public String assetPath;
		public Typeface typeface;

		public FontEntry(String fontPath) {
			this.assetPath = fontPath;
		}
	}

	public static FontEntry[] FONTS = {
		new FontEntry("fonts/source_sans_pro_regular.ttf"),
		new FontEntry("fonts/source_sans_pro_semibold.ttf"),
		new FontEntry("fonts/source_sans_pro_bold.ttf"),
	};

	public ShadowTextView(Context context, AttributeSet attributes) {
		super(context, attributes);

		TypedArray array = context.obtainStyledAttributes(attributes, R.styleable.ShadowTextView);
		// Styleable indices as read here: 0 font, 1 color, 2 dx, 3 dy, 4 radius.
		float radius = array.getDimension(4, 0);
		float dx = array.getDimension(2, 0);
		float dy = array.getDimension(3, 0);
		int color = array.getColor(1, 0);
		// Because 0 means no shadow, a fully transparent black shadow color cannot be chosen.
		if (color != 0) {
			setShadowLayer(radius, dx, dy, color);
		} else {
			getPaint().clearShadowLayer();
		}
		int font = array.getInt(0, 0);
		// Valid indices are 0 to 2, and any other value throws ArrayIndexOutOfBoundsException.
		FontEntry fontEntry = FONTS[font];
		Typeface typeface = fontEntry.typeface;
		if (typeface == null) {
			fontEntry.typeface = typeface = Typeface.createFromAsset(context.getAssets(), fontEntry.assetPath);
		}
		// This has to call super, because this class's own setTypeface overrides ignore the call.
		super.setTypeface(typeface);
		array.recycle();

	}

	// Ignored so the font chosen from the attributes is kept.
	@Override
	public void setTypeface(Typeface typeface) {

	}

	// Ignored so the font chosen from the attributes is kept.
	@Override
	public void setTypeface(Typeface typeface, int style) {

	}
}
