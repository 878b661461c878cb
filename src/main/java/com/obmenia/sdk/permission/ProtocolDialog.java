/*
 * Shows the page at the guideline URL in a WebView inside a dialog that cannot be cancelled, with
 * a decline button that ends the app and an accept button. The chained setters only store fields,
 * so they must be called before showing: initView reads them when building the view, and the URL
 * is read again one second later when loading starts. onStart sizes the window from the screen's
 * orientation, and the back key steps through the WebView history rather than closing the dialog.
 */
package com.obmenia.sdk.permission;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obmenia.sdk.dialog.BaseDialogFragment;
import com.obmenia.sdk.utils.RUtils;

public class ProtocolDialog extends BaseDialogFragment {

    private View buer_ll_protocol;
    private TextView buer_tv_dialog_left;
    private TextView buer_tv_dialog_right;

    /**
     * Default labels; only the right one can be changed, through setRightBtnText.
     */
    private String leftBtnStr = "拒绝";
    private String rightBtnStr = "同意";
    private View buer_pb_wv;
    private WebView buer_wb_dialog_content;
    private String guideline;
    /**
     * Passed straight to setVisibility; the default 0 equals View.VISIBLE, so the decline button
     * shows unless another value is set.
     */
    private int leftVisible;
    /**
     * When left null, the accept button only dismisses the dialog.
     */
    private View.OnClickListener rightClickListener;
    /**
     * The page scale is saved before each load and reapplied, as a percentage, after loading or
     * going back, so the zoom level carries across pages.
     */
    private float lastScale = 1f;

    public ProtocolDialog() {
    }

    /**
     * Returns a new dialog on every call; nothing is shared between instances.
     */
    public static ProtocolDialog getInstance() {
        return new ProtocolDialog();
    }

    /**
     * 隐私politic
     */
    public ProtocolDialog setGuideline(String guideline) {
        this.guideline = guideline;
        return this;
    }

    /**
     * 右侧按钮事件
     */
    public ProtocolDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public ProtocolDialog setRightBtnText(String charSequence) {
        this.rightBtnStr = charSequence;
        return this;
    }

    public ProtocolDialog setLeftBtnVisibility(int visible) {
        this.leftVisible = visible;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "buer_dialog_protocol_guideline";
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // In landscape the width is 1.2 times the screen height, e.g. 1296 on a 1920x1080
            // screen. In portrait the height is 0.618 of the screen height, e.g. 1446 on a
            // 2340-pixel screen. The other side uses the inherited ratio fields.
            if (dmDisplayMetrics.widthPixels > dmDisplayMetrics.heightPixels) {
                getDialog().getWindow().setLayout((int) (dmDisplayMetrics.heightPixels * 1.2), (int) (dmDisplayMetrics.heightPixels * panelHeightRatio));
            } else {
                getDialog().getWindow().setLayout((int) (dmDisplayMetrics.widthPixels * panelWidthRatio), (int) (dmDisplayMetrics.heightPixels * 0.618));
            }
        }

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts on key release only, and returning false does not consume the key;
                    // since the dialog is not cancellable, back only moves through web history.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (buer_wb_dialog_content.canGoBack()) {
                            customGoBack();
                        }
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void initView(View view) {
        // Back presses and outside touches cannot dismiss it, so the user must use one of the
        // buttons.
        setCancelable(false);
        buer_ll_protocol = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_ll_protocol"));
        buer_pb_wv = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_pb_wv"));
        //初始化webview
        buer_wb_dialog_content = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_wb_dialog_content"));
        buer_wb_dialog_content.getSettings().setJavaScriptEnabled(true);
        // Caching is off so each load fetches the page again; zoom controls, wide viewport and
        // overview mode let a wide page fit and still be zoomed.
        buer_wb_dialog_content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        buer_wb_dialog_content.getSettings().setSupportZoom(true);
        buer_wb_dialog_content.getSettings().setBuiltInZoomControls(true);
        buer_wb_dialog_content.getSettings().setUseWideViewPort(true);
        buer_wb_dialog_content.getSettings().setTextZoom(100);
        // TEXT_AUTOSIZING is available from API 19; older versions use SINGLE_COLUMN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            buer_wb_dialog_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            buer_wb_dialog_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        buer_wb_dialog_content.getSettings().setLoadWithOverviewMode(true);
        buer_wb_dialog_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Text zoom is pinned to 100% at each page start so the system font size does not
                // enlarge the text.
                lastScale = view.getScale();
                view.getSettings().setTextZoom(100);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Converts the saved scale to a percentage, e.g. a scale of 1.5 gives
                // setInitialScale(150).
                view.setInitialScale((int) (lastScale * 100));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this WebView; returning true marks the load as handled
                // here, so it is not passed elsewhere.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                }
            }
        });
        Log.e("buer", "\u9690\u79c1\u7cfb\u8bf6\uff1a" + guideline);
        // The URL is read when this runs, 1000 ms after setup, so a later setGuideline before then
        // still takes effect.
        buer_wb_dialog_content.postDelayed(new Runnable() {
            @Override
            public void run() {
                buer_wb_dialog_content.loadUrl(guideline);//加载
            }
        }, 1000);
        buer_wb_dialog_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only a full load reveals the protocol area and hides the progress view; partial
                // progress leaves them as they are.
                if (newProgress == 100) {//当webview加载进度达到100%时，让进度条消失
                    buer_ll_protocol.setVisibility(View.VISIBLE);
                    buer_pb_wv.setVisibility(View.GONE);
                }
            }

        });

        buer_tv_dialog_left = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_left"));
        buer_tv_dialog_left.setVisibility(leftVisible);
        buer_tv_dialog_left.setText(leftBtnStr);
        // Declining finishes the activity and then ends the whole process with System.exit(0).
        buer_tv_dialog_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                System.exit(0);
            }
        });
        buer_tv_dialog_right = view.findViewById(RUtils.addRInfo(getActivity(), "id", "buer_tv_dialog_right"));
        buer_tv_dialog_right.setText(rightBtnStr);
        // A custom listener replaces the default dismiss entirely, so it must dismiss the dialog
        // itself, as ProtocolGuideline's listeners do.
        if (this.rightClickListener != null) {
            buer_tv_dialog_right.setOnClickListener(this.rightClickListener);
        } else {
            buer_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skipped when a dialog with this tag is already visible, so repeated calls, each with a
        // new instance, do not stack copies.
        Fragment shown = manager.findFragmentByTag(tag);
        // A tagged fragment that exists but is not visible does not block showing this new one.
        if (shown == null || !shown.isVisible()) {
            super.show(manager, tag);
        }
    }

    /**
     * 重写回退的代码。
     */
    private void customGoBack() {
        // Rechecked here because the history may have changed between the key event and this call.
        if (buer_wb_dialog_content.canGoBack()) {
            buer_wb_dialog_content.goBack();
            // Posted so the zoom reset runs after goBack returns, reapplying the scale saved at
            // the last page start.
            buer_wb_dialog_content.post(new Runnable() {
                @Override
                public void run() {
                    buer_wb_dialog_content.getSettings().setTextZoom(100);
                    buer_wb_dialog_content.setInitialScale((int) (lastScale * 100));
                }
            });
        }
    }

}
