/*
 * Covers the two registration paths. The register link inside the account login dialog swaps the
 * form in place, and LoginControl.showRegFastDialog opens a quick-register dialog pre-filled with
 * a generated account. Both register through the test server, log in as the new account, and leave
 * a registerSuccessDialog showing the credentials, which assertShown checks. The third test shows
 * that the local refusals send nothing and that the server refuses a taken name without logging
 * in.
 */
package com.obmenia.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmenia.SdkTestCase;
import com.obmenia.sdk.LoginControl;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends SdkTestCase {

    @Test
    public void registerLinkShowsAccRegViewWhichRegistersAndLogsIn() {
        View form = openAccRegView();
        register(form, "newbie", "abc12345", true);
        await(() -> status().startsWith("已登录"));
        assertEquals("已登录: newbie", status());
        assertNull(fragment("logindialog"));
        assertShown("newbie", "abc12345");
    }

    @Test
    public void quickRegisterFillsGeneratedAccountRefreshesAndRegisters() {
        startGame();
        // The quick dialog fills its account field asynchronously, so the test waits for text
        // before reading it.
        LoginControl.getInstance().showRegFastDialog(activity);
        idle();
        View form = ((DialogFragment) fragment("registerQuickDialog")).getView();
        TextView account = (TextView) view(form, "buer_account_login_account");
        TextView pwd = (TextView) view(form, "buer_account_login_password");
        await(() -> account.length() > 0);
        String first = account.getText().toString();
        // The refresh icon fetches another generated account; the test waits until the field
        // differs from the first one.
        view(form, "iv_login_refurbish").performClick();
        await(() -> !account.getText().toString().equals(first));
        // A generated account matches "bu" plus six digits, and its password is eight characters
        // long.
        assertTrue(account.getText().toString().matches("bu\\d{6}") && pwd.length() == 8);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The hide/show checkbox switches the password field from masked to plain text.
        view(form, "buer_cb_account_login_hide_show").performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        view(form, "buer_tv_accept_agreement").performClick();
        assertEquals(server.url() + "/html/xieyi.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        String uname = account.getText().toString(), password = pwd.getText().toString();
        // uname null leaves the generated fields as they are, so only the agreement is ticked
        // before register is clicked.
        register(form, null, null, true);
        await(() -> status().startsWith("已登录"));
        assertEquals("已登录: " + uname, status());
        assertNull(fragment("registerQuickDialog"));
        assertShown(uname, password);
    }

    @Test
    public void agreementEmptyFieldsAndTakenNameEachGiveTheirMessage() {
        server.addAccount("alice", "pw1234", null);
        View form = openAccRegView();
        int requests = server.requestCount();
        // Refusals come in order: agreement, then account, then password. The third call passes
        // tick false, but the box is still checked from the second call, so it reaches the
        // password check.
        register(form, "bob", "pw1234", false);
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());
        register(form, "", "pw1234", true);
        assertEquals("未获取账号", ShadowToast.getTextOfLatestToast());
        register(form, "bob", "", false);
        assertEquals("未获取密码", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requestCount());
        // alice exists, so this one reaches the server. The server answers with the taken-name
        // toast, and the status stays on the main-screen text.
        register(form, "alice", "other1", false);
        await(() -> server.requestCount() > requests && ShadowToast.getTextOfLatestToast().equals("账号已存在"));
        assertEquals("游戏主界面", status());
    }

    /**
     * Returns the login dialog root after the register link is clicked; the login account field is
     * gone from that same root, which shows the form was replaced in place.
     */
    private View openAccRegView() {
        startGame();
        view(((DialogFragment) fragment("loginByPhoneCodeDialog")).getView(), "buer_tv_login_other").performClick();
        idle();
        View dialog = ((DialogFragment) fragment("logindialog")).getView();
        view(dialog, "buer_tv_login_register").performClick();
        assertNull(view(dialog, "buer_et_login_account"));
        return dialog;
    }

    /**
     * tick only ever checks the box; false leaves it as it was.
     */
    private void register(View form, String uname, String pwd, boolean tick) {
        if (uname != null) {
            ((TextView) view(form, "buer_account_login_account")).setText(uname);
            ((TextView) view(form, "buer_account_login_password")).setText(pwd);
        }
        if (tick) {
            ((CheckBox) view(form, "buer_cb_accept_agreement")).setChecked(true);
        }
        view(form, "buer_account_login_reg").performClick();
    }

    /**
     * The success dialog lists the account and the password on two lines split by a newline.
     */
    private void assertShown(String uname, String pwd) {
        View shown = ((DialogFragment) fragment("registerSuccessDialog")).getView();
        assertEquals("账号：" + uname + "\n密码：" + pwd,
                ((TextView) view(shown, "buer_tv_common_content")).getText().toString());
    }

    private View view(View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }
}
