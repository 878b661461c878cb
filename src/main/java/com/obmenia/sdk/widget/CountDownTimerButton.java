/*
 * Keeps the label startTimer found, disables the button and runs a one-second CountDownTimer. Each
 * tick shows the whole seconds left, and onFinish puts back that label and re-enables the button.
 */
package com.obmenia.sdk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A "get code" button: startTimer disables it with a 60 s countdown, then gives it back.
 */
public class CountDownTimerButton extends Button {
    private static final long TOTAL_MILLIS = 60000;

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        final CharSequence text = getText();
        setEnabled(false);
        new CountDownTimer(TOTAL_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 59400 ms left shows "60s" rather than "59s".
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText(text);
                setEnabled(true);
            }
        }.start();
    }
}
