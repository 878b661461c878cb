/*
 * A base class for Robolectric tests. Before each test it starts an AccountServer and resets the
 * static BaseInfo fields the SDK keeps between tests. After each test it closes the loading
 * dialog, destroys the float view and stops the server. startGame builds the example GameActivity
 * with the server's url as an extra, creates it, waits until init has filled BaseInfo and only
 * then brings it to visible. await polls a condition while draining the main looper, because
 * responses arrive as main-looper posts from background threads.
 */
package com.obmenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmenia.example.GameActivity;
import com.obmenia.sdk.floatView.FloatView;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.widget.LoadingDialog;
import com.obmenia.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server, and the example's game activity against it, for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected AccountServer server;
    protected Application app;
    protected GameActivity activity;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        server = new AccountServer();
        server.start();
        server.setShowXy(0);
        // These fields are static and outlive a test, so they are reset; otherwise a ysxy_url left
        // by an earlier test would satisfy startGame's wait before this test's init had answered.
        BaseInfo.gSessionObj = null;
        BaseInfo.gChannelId = "1";
        BaseInfo.tempPhpsessid = null;
        BaseInfo.show_xy = 0;
        BaseInfo.ysxy_url = null;
        BaseInfo.argeement_url = null;
    }

    @After
    public void stopServer() {
        // The loading dialog and the float view are static singletons that would otherwise carry
        // over into the next test.
        LoadingDialog.cancelDialogForLoading();
        FloatView.getInstance().onDestroyFloatView();
        server.stop();
    }

    /** Sets one of the game's manifest meta-data. */
    protected void metaData(String key, String value) throws Exception {
        // Writes into the package info that Robolectric's package manager returns, so CommonUtils'
        // meta-data reads see the value; it has to run before the code that reads it.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The bundle is null when the test manifest declares no meta-data, so one is created and
        // attached.
        if (metaData == null) {
            metaData = new Bundle();
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        }
        metaData.putString(key, value);
    }

    /** Starts the game as a player would: the SDK's init is answered before the game shows. */
    protected GameActivity startGame() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                new Intent(app, GameActivity.class).putExtra(GameActivity.EXTRA_DOMAIN, server.url()));
        activity = controller.create().get();
        // ysxy_url is null after setup, so its turning non-null shows that init's answer has been
        // handled.
        await(() -> BaseInfo.ysxy_url != null);
        controller.start().resume().visible();
        // Runs the work posted during resume before the test inspects the screen.
        idle();
        return activity;
    }

    /** Runs the main looper until cond holds, while requests are answered in the background. */
    protected void await(BooleanSupplier cond) {
        // The five-second limit is wall-clock time, because the server and the HTTP workers run on
        // real threads.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeping gives the worker threads time to post their results before the next
                // idle runs them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    protected void idle() {
        // Runs every task that is due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T fragment(String tag) {
        // Commits pending fragment transactions, so a dialog shown just before is found by its
        // tag.
        activity.getFragmentManager().executePendingTransactions();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** What the game shows of its listener's last call. */
    protected String status() {
        // Reads the first child of the content view, which the example game uses as its status
        // TextView; any other kind of first child throws ClassCastException.
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
