/*
 * Tests the saved-account dialog opened from the phone-code dialog's account icon. It fills the
 * account field with the newest stored login and offers the others in a popup list. It logs in
 * with the stored password and migrates a list kept in the older "buer_info" preference. With the
 * BUER_IS_YYB_GUIDE meta-data it shows accounts that logged in through the server. open() stores
 * each account on the server and locally, with the name plus "1" as its password, before starting
 * the game.
 */
package com.obmenia.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmenia.SdkTestCase;
import com.obmenia.sdk.model.LoginReturn;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.utils.HttpUtils;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.RUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SelectAccountTest extends SdkTestCase {

    private int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    private void click(String name) {
        fragment("selectAccDialog").getView().findViewById(id(name, "id")).performClick();
        idle();
    }

    private String account() {
        return ((TextView) fragment("selectAccDialog").getView()
                .findViewById(id("buer_et_account_login_account", "id"))).getText().toString();
    }

    /** Child c of the open dropdown's row r. */
    private View row(int r, int c) {
        // Reads the latest popup's content. Child 0 of the list is skipped, so row r is child r +
        // 1, and c indexes inside the row: 0 is the icon and 1 the name, as the tests use them.
        View list = shadowOf(app).getLatestPopupWindow().getContentView();
        return ((ViewGroup) ((ViewGroup) list).getChildAt(r + 1)).getChildAt(c);
    }

    private void open(String... accounts) {
        for (String u : accounts) {
            server.addAccount(u, u + "1", null);
            LoginInfoUtils.addLoginInfoToStorage(app, u, u + "1", true);
        }
        startGame();
        fragment("loginByPhoneCodeDialog").getView().findViewById(id("buer_img_goto_select_acc", "id")).performClick();
        idle();
    }

    private void login() {
        click("buer_cb_accept_agreement");
        click("buer_btn_login_account");
        await(() -> !status().equals("游戏主界面"));
    }

    @Test
    public void showsNewestPicksFromDropdownAndLogsIn() {
        open("alice", "bob");
        // bob was stored last, so it fills the field; alice is offered in row 1.
        assertEquals("bob", account());
        click("buer_account_login_more");
        assertEquals("alice", ((TextView) row(1, 1)).getText().toString());
        // Picking alice fills the field. Afterwards the stored list has alice at index 1, and the
        // dropdown's row 1 now offers bob.
        row(1, 1).performClick();
        assertEquals("alice", account());
        assertEquals("alice", LoginInfoUtils.getLoginInfoFormStorage(app).get(1).getU());
        click("buer_account_login_more");
        assertEquals("bob", ((TextView) row(1, 1)).getText().toString());
        click("buer_account_login_more");
        login();
        assertEquals("已登录: alice", status());
    }

    @Test
    public void migratesOldListOnce() {
        // The old format is a JSON array under "buer_info". open() with no accounts relies on it
        // alone. Afterwards the preference reads empty, so the list is migrated only once.
        RUtils.setSharePreferences(app, "buer_info", "[{\"u\":\"carol\",\"p\":\"carol1\"}]");
        open();
        assertEquals("carol", account());
        assertEquals("carol1", LoginInfoUtils.getLoginInfoFormStorage(app).get(0).getP());
        assertEquals("", RUtils.getStringKeyForValue(app, "buer_info"));
    }

    @Test
    public void yybGuideListsDeviceAccountsFromServerAndLogsInWithTheNewest() throws Exception {
        metaData("BUER_IS_YYB_GUIDE", "true");
        startGame();
        // Each account logs in once through a direct HTTP call, yy first. Waiting for the request
        // count to rise keeps the second login after the first.
        for (String u : new String[] {"yy", "zz"}) {
            server.addAccount(u, "pw", null);
            int n = server.requestCount();
            HttpUtils.getInstance().postBASE_URL().addDo("login").addParams("uname", u).addParams("pwd", "pw")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                        // The response is ignored; only the request reaching the server matters.
                        protected void onNext(LoginReturn r) {
                        }
                    });
            await(() -> server.requestCount() > n);
        }
        server.setYyb("yy");
        open();
        await(() -> !account().isEmpty());
        // zz, the later login, fills the field. In the dropdown, row 0 has the gray user drawable
        // and row 1 the buer_ic_account_yyb drawable.
        assertEquals("zz", account());
        click("buer_account_login_more");
        assertEquals(id("buer_user_gray", "drawable"), shadowOf(((ImageView) row(0, 0)).getDrawable()).getCreatedFromResId());
        assertEquals(id("buer_ic_account_yyb", "drawable"), shadowOf(((ImageView) row(1, 0)).getDrawable()).getCreatedFromResId());
        click("buer_account_login_more");
        login();
        assertEquals("已登录: zz", status());
    }

    @Test
    public void refusesWithoutAgreementOrNetworkAndOpensOtherDialogs() {
        open("alice");
        // n is taken before both refusals, and neither of them may reach the server.
        int n = server.requestCount();
        click("buer_btn_login_account");
        assertEquals("请先阅读并同意用户及隐私协议", ShadowToast.getTextOfLatestToast());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click("buer_cb_accept_agreement");
        click("buer_btn_login_account");
        assertEquals("网络异常,请检查连接状态或稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(n, server.requestCount());
        // Forget-password opens its dialog; other-login then closes the account list and shows the
        // phone dialog again.
        click("buer_login_forget_password");
        assertNotNull(fragment("forgetPsdDialog"));
        click("buer_btn_login_other");
        assertNull(fragment("selectAccDialog"));
        assertNotNull(fragment("loginByPhoneCodeDialog"));
    }
}
