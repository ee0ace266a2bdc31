/*
 * Base class for Robolectric runs that drive real activities against a LendingServer, started and
 * reset before each test. Subclasses log in through InitBiz, launch activities with start, set and
 * click views by id, and then call waitUntil. waitUntil keeps draining the main looper, because
 * app work runs on background threads and only posts results back. Toast text, read through
 * ShadowToast, is the main thing checked.
 */
package com.soldabex.jxd;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldabex.jxd.biz.InitBiz;
import com.soldabex.jxd.storage.PreferenceCache;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.server.LendingServer;

/**
 * Runs the app in Robolectric against the lending server stand-in, which every test starts from its
 * data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected LendingServer server;

    @Before
    public void startServer() {
        server = LendingServer.start();
        // Reset after start so each test begins from the server's initial data, whatever earlier
        // tests changed.
        server.reset();
    }

    /** logs in through the app's own InitBiz and keeps the token as LoginActivity does */
    protected static void login(String userName, String password) throws Exception {
        PreferenceCache.putToken(InitBiz.login(userName, password));
        PreferenceCache.putIfSkipLogin(true);
    }

    protected static void loginDemo() throws Exception {
        login("demo", "demo123");
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // The intent is pointed at cls before building, so callers may pass one with only an
        // action and extras. setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent.setClass(AxcfApp.getAppContext(), cls)).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** idles the main looper until the condition holds: the app's tasks work on real threads */
    protected static void waitUntil(BooleanSupplier condition) {
        // Wall-clock limit of 15 s. The 10 ms sleeps between polls let background threads make
        // progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The failure message includes the latest toast to show what the app last
                // reported.
                fail("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        // Only the latest toast counts, so a matching toast followed by another one does not
        // satisfy the wait.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int resId, Object... args) {
        // Resolved through the app context so expected messages come from the app's own resources.
        return AxcfApp.getAppContext().getString(resId, args);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Sets the text directly, with no key events.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call removes and returns the next recorded started-activity intent.
        return shadowOf(activity).getNextStartedActivity();
    }
}
