/*
 * Keeps at most one badge on the game's screen through a single shared instance. startFloatView
 * removes any previous badge, then adds a new square TextView to the activity's decor view.
 * onDestroyFloatView detaches the badge and forgets it.
 */
package com.obmenia.sdk.floatView;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The small view shown on the game's activity while a user is logged in.
 */
public class FloatView {
    private static final FloatView INSTANCE = new FloatView();
    private TextView mView;

    public static FloatView getInstance() {
        return INSTANCE;
    }

    public void startFloatView(Activity activity) {
        // Removes the earlier badge first, so repeated logins never stack up several badges.
        onDestroyFloatView();
        mView = new TextView(activity);
        mView.setText("账号");
        mView.setTextColor(Color.WHITE);
        mView.setBackgroundColor(Color.parseColor("#FF8C00"));
        mView.setGravity(Gravity.CENTER);
        // 48 dp turned into pixels; at density 2.0 that is 96 px on each side.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        // Pinned to the left edge and centred vertically over the game's content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mView, params);
    }

    public void onDestroyFloatView() {
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        // Cleared even when the view had no parent, so a later call starts from nothing.
        mView = null;
    }
}
