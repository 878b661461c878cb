/*
 * Stands in for the game side of the SDK. onCreate puts the intent's domain extra into SDKParams
 * as BUER_DOMAIN and passes them, with this activity as listener, to BeSdk.init. onResume makes
 * the single request for the policy and login. onAuthResult writes the outcome into the status
 * text.
 */
package com.obmenia.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.SDKParams;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.model.SDKUser;
import com.obmenia.sdk.permission.ProtocolGuideline;

/**
 * The game's part: it starts the SDK with its settings (the server's root comes as the "domain"
 * extra), and once shown asks for the privacy policy, then for a login.
 */
public class GameActivity extends Activity implements BeSdk.AuthListener {
    public static final String EXTRA_DOMAIN = "domain";
    private TextView mStatus;
    /**
     * Set on the first onResume, so the policy and login are asked for once per activity instance
     * and not again each time the activity returns to the foreground.
     */
    private boolean mLoginAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatus = new TextView(this);
        mStatus.setText("游戏主界面");
        setContentView(mStatus);
        SDKParams params = new SDKParams();
        params.put("BUER_DOMAIN", getIntent().getStringExtra(EXTRA_DOMAIN));
        BeSdk.getInstance().init(getApplication(), params, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mLoginAsked) {
            mLoginAsked = true;
            // The login call is the Runnable passed to showOnlyBySdk, which is the step the policy
            // dialog leads into.
            ProtocolGuideline.showOnlyBySdk(this, new Runnable() {
                @Override
                public void run() {
                    LoginControl.getInstance().login(GameActivity.this, "1");
                }
            });
        }
    }

    @Override
    public void onAuthResult(int code, String msg, SDKUser user, boolean fromSdk) {
        // The user name is read only on AUTH_SUCCESS. On a failure the SDK passes an empty
        // SDKUser, whose name is null.
        mStatus.setText(code == BeSdk.AUTH_SUCCESS ? "已登录: " + user.getUserName() : "登录失败: " + msg);
    }
}
