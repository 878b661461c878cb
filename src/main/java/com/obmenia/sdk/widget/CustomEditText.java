/*
 * Registers one TextWatcher in the constructor, and only its onTextChanged acts. It reads the
 * listener field at each change, so the listener can be set or replaced at any time.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that tells its listener when its text has been deleted down to nothing.
 */
public class CustomEditText extends EditText {
    private CustomEditTextDelListener mDelListener;

    public interface CustomEditTextDelListener {
        void DelStr();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before > 0 means characters were removed or replaced. With an empty result this
                // catches a backspace over the last character and also setText("") on non-empty
                // text. It does not catch an edit to a field that was already empty.
                if (before > 0 && s.length() == 0 && mDelListener != null) {
                    mDelListener.DelStr();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Passing null turns the callback off.
     */
    public void setmDelListener(CustomEditTextDelListener delListener) {
        mDelListener = delListener;
    }
}
