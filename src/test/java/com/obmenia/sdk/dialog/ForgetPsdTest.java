/*
 * Drives the forgot-password dialog end to end against the test server. open() seeds alice on the
 * server and in local login storage, starts the game, and walks from the phone-code dialog through
 * the saved-account dialog into the reset form. The tests then fill fields and click buttons,
 * finding them by resource name. The first test resets the password with a server-issued code and
 * checks that the stale saved password now fails while the new one logs in. The second checks the
 * local refusals, a wrong code, and that with no network a code request never reaches the server.
 */
package com.obmenia.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.obmenia.SdkTestCase;
import com.obmenia.sdk.utils.LoginInfoUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgetPsdTest extends SdkTestCase {
    private static final String F = "forgetPsdDialog", S = "selectAccDialog", PHONE = "13800000001";

    /**
     * The view is looked up by its resource name in the fragment with the given tag each time, so
     * it works after dialogs have been replaced.
     */
    private View view(String tag, String name) {
        return fragment(tag).getView().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /**
     * idle() runs after every click so the next step sees the click's effects; type() only sets
     * text and does not idle.
     */
    private void click(String tag, String name) {
        view(tag, name).performClick();
        idle();
    }

    private void type(String tag, String name, String text) {
        ((TextView) view(tag, name)).setText(text);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** From the account history's "forgot password", for alice whose saved password is old1. */
    private void open() {
        server.addAccount("alice", "old1", PHONE);
        LoginInfoUtils.addLoginInfoToStorage(app, "alice", "old1", true);
        startGame();
        click("loginByPhoneCodeDialog", "buer_img_goto_select_acc");
        click(S, "buer_login_forget_password");
        type(F, "buer_et_forget_phone", PHONE);
    }

    @Test
    public void resetsByPhoneCodeThenNewPasswordLogsInAndOldNot() {
        open();
        // Asking for a code must toast the sent message and disable the code button until its
        // countdown ends.
        click(F, "buer_btn_forget_code");
        await(() -> "验证码已发送".equals(toast()));
        assertFalse(view(F, "buer_btn_forget_code").isEnabled());
        // server.lastCode gives the code the test server issued for PHONE, so the form carries a
        // valid code.
        type(F, "buer_et_forget_code", server.lastCode(PHONE));
        type(F, "buer_et_forget_password", "new2");
        click(F, "buer_btn_forget_submit");
        // A successful reset closes the reset dialog, so the test waits for its fragment to be
        // gone before reading the toast.
        await(() -> fragment(F) == null);
        assertEquals("密码修改成功", toast());
        // The saved entry still holds old1, so logging in from the account list must fail with the
        // password error.
        click(S, "buer_cb_accept_agreement");
        click(S, "buer_btn_login_account");
        await(() -> !status().equals("游戏主界面"));
        assertEquals("登录失败: UserInfo is Empty caused by 密码错误", status());
        // The new password is entered by hand via account list, phone dialog and account/password
        // dialog, in that order.
        click(S, "buer_btn_login_other");
        click("loginByPhoneCodeDialog", "buer_tv_login_other");
        type("logindialog", "buer_et_login_account", "alice");
        type("logindialog", "buer_et_login_password", "new2");
        click("logindialog", "buer_btn_login");
        await(() -> status().startsWith("已登录"));
    }

    @Test
    public void refusesEmptyFieldsCodeNotAskedAndNoNetwork() {
        open();
        // n snapshots the request count; the empty-phone and missing-code refusals must not raise
        // it.
        int n = server.requestCount();
        type(F, "buer_et_forget_phone", "");
        click(F, "buer_btn_forget_code");
        assertEquals("请输入手机号", toast());
        type(F, "buer_et_forget_phone", PHONE);
        click(F, "buer_btn_forget_submit");
        assertEquals("请输入验证码和新密码", toast());
        assertEquals(n, server.requestCount());
        // A wrong code is sent to the server, making exactly one request, and the dialog stays
        // open for another try.
        type(F, "buer_et_forget_code", "000000");
        type(F, "buer_et_forget_password", "new2");
        click(F, "buer_btn_forget_submit");
        await(() -> "验证码错误".equals(toast()));
        assertNotNull(fragment(F));
        // With no active network the code request is refused locally, so the count stays at n + 1,
        // that one being the wrong-code submit.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(F, "buer_btn_forget_code");
        assertEquals("网络异常,请检查连接状态或稍后再试", toast());
        assertEquals(n + 1, server.requestCount());
    }
}
