/*
 * Drives one-tap login with the BUER_ONELOGIN_APPID meta-data set, the phone-state permission
 * granted and a telephony line number set. startWithLine returns the latest AlertDialog, which the
 * tests use as the auth page. Its positive button logs in as the account bound to that phone. The
 * neutral button and a missing number both lead to the phone-code dialog, with no login.
 */
package com.obmenia.sdk.onelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.obmenia.SdkTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OneLoginTest extends SdkTestCase {
    private static final String PHONE = "13900002222";

    private AlertDialog startWithLine(String number) throws Exception {
        metaData("BUER_ONELOGIN_APPID", "test-app");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(number);
        startGame();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void oneTapLoginEndsInPostLoginForThePhone() throws Exception {
        // bob is registered with PHONE as his phone, so logging in by that line gives bob rather
        // than the number.
        server.addAccount("bob", "pw123456", PHONE);
        AlertDialog page = startWithLine(PHONE);
        page.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> status().equals("已登录: bob"));
        assertFalse(page.isShowing());
    }

    @Test
    public void noLineNumberOpensCodeDialog() throws Exception {
        // With a null number no auth page is shown, and the phone-code dialog opens at once.
        assertNull(startWithLine(null));
        assertNotNull(fragment("loginByPhoneCodeDialog"));
    }

    @Test
    public void codeLoginOnAuthPageOpensCodeDialog() throws Exception {
        AlertDialog page = startWithLine(PHONE);
        assertNull(fragment("loginByPhoneCodeDialog"));
        page.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertNotNull(fragment("loginByPhoneCodeDialog"));
        // The status staying on the main-screen text shows that choosing code login did not log
        // anyone in.
        assertEquals("游戏主界面", status());
    }
}
