/*
 * Tests what follows a successful login. The account is saved, a float view and a welcome toast
 * appear, and a runtime permission request is made. Meta-data can switch that request off, and a
 * guideline parameter can put an explanation dialog before it. A cancelling account gets a dialog,
 * and third-party logins report their user to the game. phoneLogin drives the phone-code dialog
 * using the code the AccountServer sent, and permissionRequest reads the request Intent
 * Robolectric records.
 */
package com.obmenia.sdk;

import static android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmenia.BeSdk;
import com.obmenia.OauthResp;
import com.obmenia.SdkTestCase;
import com.obmenia.sdk.popwindows.SwiAccountLoadingPop;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;
import com.obmenia.sdk.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PostLoginTest extends SdkTestCase {
    /**
     * The one permission the SDK asks for here; permissionRequest checks that the request names
     * exactly this.
     */
    private static final String[] PERMS = {"android.permission.READ_PHONE_STATE"};

    private View view(View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String text(View root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }

    private void start() {
        server.addAccount("alice", "pw1234", "13800000001");
        startGame();
    }

    private void phoneLogin() {
        View v = ((DialogFragment) fragment("loginByPhoneCodeDialog")).getView();
        ((TextView) view(v, "buer_phonenum_input")).setText("13800000001");
        view(v, "buer_btn_getverificationcode").performClick();
        // The toast shows the code request reached the server, so lastCode can return the code
        // that was sent.
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) view(v, "buer_verificationcode_input")).setText(server.lastCode("13800000001"));
        ((CheckBox) view(v, "buer_cb_accept_agreement")).setChecked(true);
        view(v, "buer_btn_login_phonenum").performClick();
        await(() -> status().equals("已登录: alice"));
        // Runs the work the login queued after the game was told, such as the permission request.
        idle();
    }

    private Intent permissionRequest() {
        idle();
        // Robolectric records requestPermissions as an activity started for result, whose intent
        // carries the requested names.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(PERMS, request.getStringArrayExtra(EXTRA_REQUEST_PERMISSIONS_NAMES));
        return request;
    }

    @Test
    public void loginSavesAccountShowsFloatViewWelcomeAndAsksPermissions() {
        start();
        phoneLogin();
        assertEquals("alice", LoginInfoUtils.getLoginInfoFormStorage(app).get(0).getU());
        assertEquals("alice", RUtils.getStringKeyForValue(app, "buer_account"));
        // A second child of the decor view is the float view added after login.
        assertEquals(2, ((ViewGroup) activity.getWindow().getDecorView()).getChildCount());
        assertEquals("亲爱的alice,欢迎回来", text(ShadowToast.getLatestToast().getView(), "buer_tv_loading_text"));
        // No onAuthResult dialog appears, since alice is not cancelling.
        assertNull(fragment("onAuthResult"));
        // -1 as result code is Activity.RESULT_OK and -1 as grant result is
        // PackageManager.PERMISSION_DENIED, which the next line looks for in the buer log.
        shadowOf(activity).receiveResult(permissionRequest(), -1, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, PERMS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        assertTrue(ShadowLog.getLogsForTag("buer").stream().anyMatch(l -> l.msg.endsWith(PERMS[0] + " denied")));
        // the saved account logs in by itself at the next start
        SPUtils.put(app, "isautologin", true);
        startGame();
        // Moves the clock by the popup's wait so that the timeout sends the saved login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SwiAccountLoadingPop.WAIT_MILLIS));
        await(() -> status().equals("已登录: alice"));
    }

    @Test
    public void cancellingAccountGetsDialogAndPermissionsCanBeOff() throws Exception {
        // Set before start, so the SDK reads false when it decides on the permission request.
        metaData("BUER_REQUEST_PERMISSION", "false");
        start();
        // Marked after the account exists, so the login answer carries the message the dialog
        // shows.
        server.setCancelling("alice", "账号注销中");
        phoneLogin();
        await(() -> fragment("onAuthResult") != null);
        View v = ((DialogFragment) fragment("onAuthResult")).getView();
        assertEquals("账号注销中", text(v, "buer_tv_common_content"));
        view(v, "buer_btn_common_left").performClick();
        // The left button closes the dialog.
        assertNull(fragment("onAuthResult"));
        // No permission request follows, since the meta-data turned it off.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void guidelineGameExplainsPermissionsFirst() {
        start();
        // Put in place after start and before login, so it is set when the post-login step reads
        // it.
        BeSdk.getInstance().getSDKParams().put("BUER_PROTOCOL_GUIDELINE", "guide");
        phoneLogin();
        AlertDialog explain = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(explain).getMessage().toString().startsWith("读取手机状态"));
        // Nothing is requested until the explanation is accepted.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        permissionRequest();
    }

    @Test
    public void thirdLoginTellsGameWeChatOrQqUser() {
        startGame();
        // Each result is awaited before the next call, because the status only shows the last
        // login; the two calls differ only in the second OauthResp argument, which changes the
        // user name's prefix.
        LoginControl.getInstance().ThirdLogin(activity, new OauthResp("o1", 1));
        await(() -> status().equals("已登录: wechat_o1"));
        LoginControl.getInstance().ThirdLogin(activity, new OauthResp("o1", 258));
        await(() -> status().equals("已登录: qq_o1"));
        // An empty first argument is refused with a toast and tells the game nothing, so the
        // status keeps the last successful login.
        LoginControl.getInstance().ThirdLogin(activity, new OauthResp("", 258));
        await(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已登录: qq_o1", status());
    }
}
