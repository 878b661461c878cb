/*
 * Tests a game start with a remembered account and auto-login on. The popup appears on the game
 * window and logs the account in after the wait. Switching account cancels it, a wrong saved
 * password is reported, and without a network nothing is sent. Time is moved with idleFor on the
 * paused main looper, and the server's request count shows whether a login went out.
 */
package com.obmenia.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmenia.SdkTestCase;
import com.obmenia.sdk.popwindows.SwiAccountLoadingPop;
import com.obmenia.sdk.utils.LoginInfoUtils;
import com.obmenia.sdk.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class AutoLoginTest extends SdkTestCase {
    private static final long WAIT = SwiAccountLoadingPop.WAIT_MILLIS;

    /** Starts the game with bob saved from an earlier session and auto-login on. */
    private PopupWindow start(String savedPwd) {
        // The server knows bob with pw1234, so the saved password decides whether the auto-login
        // succeeds.
        server.addAccount("bob", "pw1234", null);
        LoginInfoUtils.addLoginInfoToStorage(app, "bob", savedPwd, true);
        // Stored as a Boolean, so SPUtils saves it with putBoolean, the type the test later reads
        // back.
        SPUtils.put(app, "isautologin", true);
        startGame();
        // Null when no popup was shown at all, which the offline test checks.
        return shadowOf(app).getLatestPopupWindow();
    }

    private View view(View root, String name) {
        return root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void popShowsSavedAccountThenLogsItIn() {
        PopupWindow pop = start("pw1234");
        assertTrue(pop instanceof SwiAccountLoadingPop && pop.isShowing());
        View decor = activity.getWindow().getDecorView();
        // Equal tokens show the popup was attached to the game window itself, after that window
        // had its token.
        assertEquals("on the game window", decor.getWindowToken(), pop.getContentView().getApplicationWindowToken());
        assertEquals("bob 正在登录...", ((TextView) view(pop.getContentView(), "buer_tv_loading_text")).getText().toString());
        assertNull(fragment("loginByPhoneCodeDialog"));
        int requests = server.requestCount();
        // Half the wait must send nothing, showing the login waits for the timer instead of
        // starting at once.
        pass(WAIT / 2);
        assertEquals(requests, server.requestCount());
        // This brings the total to one and a half waits, past WAIT_MILLIS, so the timeout runs and
        // the login is sent.
        pass(WAIT);
        await(() -> status().equals("已登录: bob"));
        assertFalse(pop.isShowing());
    }

    @Test
    public void switchAccountGoesBackToLoginScreen() {
        PopupWindow pop = start("pw1234");
        int requests = server.requestCount();
        view(pop.getContentView(), "buer_btn_swi_account").performClick();
        assertFalse(pop.isShowing());
        assertNotNull(fragment("loginByPhoneCodeDialog"));
        // The default true would come back if the flag were missing, so reading false shows the
        // switch stored false.
        assertEquals(false, SPUtils.get(app, "isautologin", true));
        // An unchanged count after twice the wait shows the removed timeout never fires.
        pass(WAIT * 2);
        assertEquals(requests, server.requestCount());
    }

    @Test
    public void wrongSavedPasswordShowsErrorAndTellsGame() {
        start("wrong1");
        pass(WAIT);
        // The error dialog, tagged commonDialog, appears once the failed answer is handled.
        await(() -> fragment("commonDialog") != null);
        assertEquals("登录失败: UserInfo is Empty caused by 密码错误", status());
    }

    @Test
    public void offlineToastsAndSendsNoLogin() {
        // No active network makes CommonUtils.isNetWorkAvailable false before the game starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(start("pw1234"));
        int requests = server.requestCount();
        pass(WAIT);
        assertEquals("网络异常,请检查连接状态或稍后再试", ShadowToast.getTextOfLatestToast());
        // The count is unchanged even after the full wait, so the offline path sends no request at
        // all.
        assertEquals(requests, server.requestCount());
    }
}
