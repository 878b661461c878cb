/*
 * Exercises the phone-number-and-code login dialog that startGame opens by default. Asking for a
 * code disables the button and shows a 60s countdown, and the right code logs in as the phone
 * number. The login button refuses until the agreement is ticked and a code has been asked for.
 * The file also covers auto-login of a saved account, a wrong code, the agreement link and the
 * switch to account login. The helpers look the dialog up by tag on every call and find its views
 * by resource name.
 */
package com.obmenia.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmenia.SdkTestCase;
import com.obmenia.sdk.LoginControl;
import com.obmenia.sdk.activity.CommonWebActivity;
import com.obmenia.sdk.dialog.LoginDialog;
import com.obmenia.sdk.popwindows.SwiAccountLoadingPop;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PhoneCodeLoginTest extends SdkTestCase {
    private static final String PHONE = "13800001111";

    private View view(String id) {
        View dialog = fragment("loginByPhoneCodeDialog").getView();
        return dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private void fill(String phone, String code) {
        ((TextView) view("buer_phonenum_input")).setText(phone);
        ((TextView) view("buer_verificationcode_input")).setText(code);
    }

    /**
     * Waits for both a code on the server for PHONE and a disabled button, so callers can read
     * lastCode and the countdown text at once.
     */
    private void askCode() {
        fill(PHONE, "");
        view("buer_btn_getverificationcode").performClick();
        await(() -> server.lastCode(PHONE) != null && !view("buer_btn_getverificationcode").isEnabled());
    }

    @Test
    public void loginEntryAutoLogsInOnlyASavedAccountMarkedForIt() {
        // A saved account flagged by isautologin makes startGame skip the phone dialog. Login
        // finishes only after the main looper is advanced by SwiAccountLoadingPop.WAIT_MILLIS.
        server.addAccount("alice", "pw123456", null);
        LoginInfoUtils.addLoginInfoToStorage(app, "alice", "pw123456", true);
        SPUtils.put(app, "isautologin", true);
        startGame();
        assertNull(fragment("loginByPhoneCodeDialog"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SwiAccountLoadingPop.WAIT_MILLIS));
        await(() -> status().equals("已登录: alice"));

        // With the flag cleared, a later LoginControl.login call shows the phone dialog again
        // instead of logging in.
        SPUtils.put(app, "isautologin", false);
        LoginControl.getInstance().login(activity, "1");
        assertNotNull(fragment("loginByPhoneCodeDialog"));
    }

    @Test
    public void codeLoginEndsInPostLogin() {
        startGame();
        askCode();
        // Right after the request the button shows the countdown's starting value.
        assertEquals("60s", ((TextView) view("buer_btn_getverificationcode")).getText().toString());
        fill(PHONE, server.lastCode(PHONE));
        ((CheckBox) view("buer_cb_accept_agreement")).setChecked(true);
        view("buer_btn_login_phonenum").performClick();
        await(() -> status().equals("已登录: " + PHONE));
        assertNull(fragment("loginByPhoneCodeDialog"));
    }

    @Test
    public void loginRefusedWithoutAgreementCodeOrNetwork() {
        startGame();
        // The unticked agreement is refused first. Once it is ticked, "123456" is refused because
        // no code was asked for, not because it is wrong.
        fill(PHONE, "123456");
        view("buer_btn_login_phonenum").performClick();
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) view("buer_cb_accept_agreement")).setChecked(true);
        view("buer_btn_login_phonenum").performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        // With no active network, asking for a code stops before any progress dialog or request.
        // The latest dialog stays the same object and the request count is unchanged.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int requests = server.requestCount();
        Dialog shown = ShadowDialog.getLatestDialog();
        view("buer_btn_getverificationcode").performClick();
        idle();
        assertEquals("网络异常,请检查连接状态或稍后再试", ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog()); // no "sending" progress, so no request started
        assertEquals(requests, server.requestCount());
    }

    @Test
    public void wrongCodeShowsErrorAndTellsGame() {
        startGame();
        askCode();
        String code = server.lastCode(PHONE);
        // Picks whichever of 000000 and 111111 differs from the issued code, so the entry is wrong
        // whatever the server sent.
        fill(PHONE, code.equals("000000") ? "111111" : "000000");
        ((CheckBox) view("buer_cb_accept_agreement")).setChecked(true);
        view("buer_btn_login_phonenum").performClick();
        await(() -> fragment("commonDialog") != null);
        // The failure reaches the game's status line, and the phone dialog stays open for a retry.
        assertEquals("登录失败: UserInfo is Empty caused by 验证码错误", status());
        assertNotNull(fragment("loginByPhoneCodeDialog"));
    }

    @Test
    public void agreementLinkAndOtherLogin() {
        startGame();
        // The agreement link starts CommonWebActivity with the server's agreement page passed as
        // its "url" extra.
        view("buer_tv_accept_agreement").performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/html/xieyi.html", page.getStringExtra("url"));

        view("buer_tv_login_other").performClick();
        idle();
        assertTrue(fragment("logindialog") instanceof LoginDialog);
        assertNull(fragment("loginByPhoneCodeDialog"));
    }
}
