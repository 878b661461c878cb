/*
 * Runs the example game against a local account server under Robolectric and prints the SDK's
 * dialogs and log lines to standard output. The server starts first, because the activity's
 * onCreate runs BeSdk.init, and init posts its request to the domain taken from the intent. The
 * method then waits for the init answer and only after that resumes the activity, because onResume
 * asks for the privacy policy. When the policy dialog is present, it clicks the agree button and
 * prints the dialogs again. show idles the main looper and flushes fragment transactions before
 * each report.
 */
package com.obmenia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the stand-in account server and the example game under Robolectric, and prints what the
 * SDK shows and logs: the privacy policy first, then, once agreed, the login screen.
 * Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        // Sends Robolectric's log output to the console, so the SDK's Log lines appear beside the
        // printed reports.
        ShadowLog.stream = System.out;
        AccountServer server = new AccountServer();
        // Started before the activity is built, so the init request sent from onCreate has a
        // server to reach.
        server.start();
        try {
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                            .putExtra(GameActivity.EXTRA_DOMAIN, server.url()));
            GameActivity activity = controller.create().get();
            // Waits at most 500 rounds of 10 ms (about 5 s) for the init answer to set ysxy_url.
            // Each round idles the main looper so posted callbacks can run. If the answer never
            // carries ysxy_url, the loop runs all 500 rounds and the run goes on anyway.
            for (int i = 0; i < 500 && BaseInfo.ysxy_url == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // resume runs onResume, which is where the privacy policy and then the login are asked
            // for.
            controller.start().resume().visible();
            show(activity);
            Fragment policy = activity.getFragmentManager().findFragmentByTag("ProtocolGuideline");
            if (policy != null) {
                System.out.println("== the player agrees to the privacy policy");
                // Finds the agree button by its resource name, since its id is not known at
                // compile time.
                policy.getView().findViewById(activity.getResources()
                        .getIdentifier("buer_tv_dialog_right", "id", activity.getPackageName())).performClick();
                show(activity);
            }
        } finally {
            // Stops the server even when a step above throws.
            server.stop();
        }
    }

    private static void show(GameActivity activity) {
        // Runs the work posted to the main thread, then commits pending fragment transactions, so
        // that dialogs shown a moment ago can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        System.out.println("== the SDK shows:");
        for (String tag : new String[]{"ProtocolGuideline", "loginByPhoneCodeDialog", "logindialog", "selectAccDialog"}) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
            // Lists only dialogs whose view exists and is visible; a tag that was added but hidden
            // or not yet inflated is left out.
            if (fragment != null && fragment.getView() != null && fragment.getView().getVisibility() == View.VISIBLE) {
                System.out.println("   " + fragment.getClass().getSimpleName() + " (" + tag + ")");
            }
        }
    }
}
