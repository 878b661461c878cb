/*
 * Tests the account-and-password dialog reached from the phone-code dialog's other-login link. A
 * correct login reports the account in the status and closes the dialog. An empty password is
 * refused with a toast and no server request. A wrong password sets a failure status, shows the
 * common error dialog and leaves the form open for another try.
 */
package com.obmenia.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.obmenia.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginDialogTest extends SdkTestCase {

    @Test
    public void otherLoginOpensLoginDialogAndLogsIn() {
        server.addAccount("alice", "pw1234", null);
        View form = openLoginDialog();
        login(form, "alice", "pw1234");
        await(() -> status().startsWith("已登录"));
        assertEquals("已登录: alice", status());
        assertNull(fragment("logindialog"));
    }

    @Test
    public void emptyFieldsToastAndWrongPasswordFails() {
        server.addAccount("alice", "pw1234", null);
        View form = openLoginDialog();
        // requests snapshots the server count, so the empty-password refusal is shown to send
        // nothing.
        int requests = server.requestCount();
        login(form, "alice", "");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requestCount());
        login(form, "alice", "wrong");
        await(() -> status().startsWith("登录失败"));
        assertEquals("登录失败: UserInfo is Empty caused by 密码错误", status());
        // The error dialog shows the server's message followed by " (0)", as asserted here.
        DialogFragment error = fragment("commonDialog");
        assertEquals("密码错误 (0)", ((TextView) view(error.getView(), "buer_tv_common_content")).getText().toString());
        assertNotNull(fragment("logindialog"));
    }

    /**
     * Returns the login dialog's root view after asserting that the phone dialog was replaced by
     * it rather than left beneath it.
     */
    private View openLoginDialog() {
        startGame();
        DialogFragment phone = fragment("loginByPhoneCodeDialog");
        view(phone.getView(), "buer_tv_login_other").performClick();
        idle();
        assertNull(fragment("loginByPhoneCodeDialog"));
        return ((DialogFragment) fragment("logindialog")).getView();
    }

    /**
     * login does not idle: the empty-field toast is already set when performClick returns, and
     * server outcomes are awaited by the callers.
     */
    private void login(View form, String uname, String pwd) {
        ((TextView) view(form, "buer_et_login_account")).setText(uname);
        ((TextView) view(form, "buer_et_login_password")).setText(pwd);
        view(form, "buer_btn_login").performClick();
    }

    private View view(View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }
}
