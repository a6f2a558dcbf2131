package com.melnerio.consumer.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    public final Typeface typeface;

    /**
     * Creates a span that draws text with the given {@link Typeface}.
     *
     * @param family family name passed on to {@link TypefaceSpan}
     * @param typeface the {@link Typeface} applied to the text
     */
    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    public static void applyTypeface(Paint paint, Typeface newTypeface) {
        Typeface oldTypeface = paint.getTypeface();
        int style = oldTypeface == null ? 0 : oldTypeface.getStyle();

        // Styles the old typeface had but the new one lacks are simulated. For example, old
        // BOLD_ITALIC with a new NORMAL face fakes both bold and italic (skew -0.25). A null old
        // typeface counts as style 0.
        int fake = style & ~newTypeface.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(newTypeface);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        applyTypeface(textPaint, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
