// Stand-in for Material Components' TextInputLayout, on a vertical LinearLayout: it holds the text
// field given in the layout and shows an error text under it.
package com.google.android.material.textfield;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {

    private TextView errorView;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the error under the field; null or empty hides it. */
    public void setError(CharSequence error) {
        if (errorView == null) {
            errorView = new TextView(getContext());
            // White on dark red: readable on every category colour, red ones included
            errorView.setTextColor(Color.WHITE);
            errorView.setBackgroundColor(Color.rgb(0xB7, 0x1C, 0x1C));
            addView(errorView);
        }
        errorView.setText(error);
        errorView.setVisibility(error == null || error.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
