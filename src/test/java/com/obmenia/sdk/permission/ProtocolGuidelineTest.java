/*
 * Covers the dialogs shown ahead of login. With the server's setShowXy at 1, the protocol dialog
 * loads the policy page; agreeing saves GUIDELINE and opens the phone-code dialog, and the next
 * start skips it. ProtocolGuideline.show runs its callback at once unless BUER_PROTOCOL_GUIDELINE
 * is set, and then only on agree. With the manufacturer set to Xiaomi, a MiuiGuideline prompt
 * comes before login.
 */
package com.obmenia.sdk.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.obmenia.BeSdk;
import com.obmenia.SdkTestCase;
import com.obmenia.sdk.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class ProtocolGuidelineTest extends SdkTestCase {

    private void click(DialogFragment dialog, String id) {
        dialog.getView().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        idle();
    }

    @Test
    public void policyLoadsThenAgreeSavesAndOpensLogin() {
        server.setShowXy(1);
        startGame();
        ProtocolDialog dialog = fragment("ProtocolGuideline");
        assertNull(fragment("loginByPhoneCodeDialog"));
        // The main looper is advanced by one second before the WebView's last loaded URL is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView page = dialog.getView().findViewById(activity.getResources().getIdentifier("buer_wb_dialog_content", "id", activity.getPackageName()));
        assertEquals(server.url() + "/html/ysxy.html", shadowOf(page).getLastLoadedUrl());
        click(dialog, "buer_tv_dialog_right");
        assertTrue((Boolean) SPUtils.get(app, "GUIDELINE", false));
        assertNotNull(fragment("loginByPhoneCodeDialog"));

        // A second startGame with GUIDELINE saved shows no protocol dialog and goes straight to
        // the phone-code dialog.
        startGame();
        assertNull(fragment("ProtocolGuideline"));
        assertNotNull(fragment("loginByPhoneCodeDialog"));
    }

    @Test
    public void showUsesTheGamesGuidelineOrRunsAtOnce() {
        startGame();
        AtomicInteger runs = new AtomicInteger();
        // With no BUER_PROTOCOL_GUIDELINE parameter the callback runs inside show, so the count is
        // already 1.
        ProtocolGuideline.show(activity, runs::incrementAndGet);
        assertEquals(1, runs.get());

        // Once the parameter is set, show opens the dialog and holds the callback. The count goes
        // from 1 to 2 only on agree, and the dialog is then removed.
        BeSdk.getInstance().getSDKParams().put("BUER_PROTOCOL_GUIDELINE", server.url() + "/html/game.html");
        ProtocolGuideline.show(activity, runs::incrementAndGet);
        idle();
        ProtocolDialog dialog = fragment("ProtocolGuideline");
        assertEquals(1, runs.get());
        click(dialog, "buer_tv_dialog_right");
        assertEquals(2, runs.get());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void xiaomiPromptComesFirst() {
        ShadowBuild.setManufacturer("Xiaomi");
        startGame();
        MiUIGuidelineDialog prompt = fragment("MiuiGuideline");
        assertNull(fragment("loginByPhoneCodeDialog"));
        // The right button opens the app-details settings screen. The left one saves
        // MIUI_GUIDELINE and lets login continue.
        click(prompt, "buer_btn_common_right");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(prompt, "buer_btn_common_left");
        assertTrue((Boolean) SPUtils.get(app, "MIUI_GUIDELINE", false));
        assertNotNull(fragment("loginByPhoneCodeDialog"));
    }
}
