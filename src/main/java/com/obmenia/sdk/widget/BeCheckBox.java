/*
 * A CheckBox with only the XML-inflation constructor, so code can't build one from a context
 * alone.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * The SDK's agreement check box.
 */
public class BeCheckBox extends CheckBox {

    public BeCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
