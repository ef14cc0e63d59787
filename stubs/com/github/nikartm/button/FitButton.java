// Stand-in for the FitButton library's button: a text view showing its text (icon glyph
// included) with the icon offset applied as left padding.
package com.github.nikartm.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FitButton extends TextView {

    public FitButton(Context context) {
        super(context);
    }

    public FitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the text shown. */
    public void b(String text) {
        setText(text);
    }

    /** Sets the icon offset, in px, as the left padding. */
    public void c(float offset) {
        setPadding((int) offset, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }
}
