/*
 * Supplies the shared life cycle for the SDK's dialogs. onAttach keeps the Activity, onCreateView
 * inflates the layout that the subclass names and calls the subclass's initView on it, and onStart
 * sizes the window. Because onStart reads the ratio fields after initView has run, a subclass can
 * change them in initView.
 */
package com.obmenia.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmenia.sdk.utils.RUtils;

/**
 * A dialog of the SDK: inflates the layout that getLayoutId names, hands it to initView, and
 * sizes its window to panelWidthRatio x panelHeightRatio of the screen.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onAttach before onCreateView runs, so layout lookup and every initView can use it.
     */
    protected Activity mContext;
    protected float panelWidthRatio = 0.85f;
    protected float panelHeightRatio = 0.8f;

    public abstract String getLayoutId();

    public abstract void initView(View view);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; each layout draws its own title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name through RUtils, so getLayoutId returns a resource name,
        // not an R constant.
        View view = inflater.inflate(RUtils.addRInfo(mContext, "layout", getLayoutId()), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // A 1080 x 1920 screen with the default ratios gives a window of 918 x 1536 pixels.
            getDialog().getWindow().setLayout((int) (dm.widthPixels * panelWidthRatio), (int) (dm.heightPixels * panelHeightRatio));
        }
    }
}
