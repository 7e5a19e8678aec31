package com.priratra.king.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain button, as the rating popup uses it.
 */
public class FlatButton extends Button {
    public FlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
