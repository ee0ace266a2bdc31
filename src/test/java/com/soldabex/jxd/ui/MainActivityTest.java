/*
 * Drives the main screen and its helpers in Robolectric, starting each test from the package's
 * launch intent. The tab test walks a logged-out user through gated tabs, a login round trip whose
 * result is fed back by hand, and the two-press exit. The other tests set up the server or the
 * stored preferences before launch, then check the update prompt and download, the header bar's
 * pixel sizes at xhdpi, and the forced return to login when the stored token is rejected.
 */
package com.soldabex.jxd.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.AxcfApp;
import com.soldabex.jxd.R;
import com.soldabex.jxd.service.PushEngine;
import com.soldabex.jxd.storage.PreferenceCache;
import com.soldabex.jxd.ui.account.VipAuthActivity;
import com.soldabex.jxd.ui.borrow.BorrowFragment;
import com.soldabex.jxd.ui.init.LoginActivity;
import com.soldabex.jxd.ui.widget.FragmentTabHost;
import com.soldabex.jxd.ui.widget.HeaderBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class MainActivityTest extends AppTestCase {

    /**
     * Resolves the intent the launcher would use, so the test also proves that MainActivity is the
     * package's entry point before starting it with that same intent.
     */
    private static MainActivity launch() {
        Intent launch = AxcfApp.getAppContext().getPackageManager().getLaunchIntentForPackage("com.soldabex.jxd");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return start(MainActivity.class, launch);
    }

    @Test
    public void opensOnLoanListGatesTabsUntilLoginAndLeavesOnDoubleBack() {
        MainActivity main = launch();
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        for (int name : new int[] {R.string.borrow, R.string.my_account, R.string.management}) {
            assertNotNull(shadowOf(tabs).getSpecByTag(string(name)));
        }
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof BorrowFragment);
        // Launching the main screen also starts the push service; it is the first service in the
        // queue.
        assertEquals(PushEngine.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        // logged out: both the account and the management tab ask for a login and stay on the loan list
        Intent request = null;
        // Goes from tab 2 down to tab 1, so `request` ends up holding the login request made for
        // tab 1, and that is the tab the result later opens.
        for (int tab = 2; tab >= 1; tab--) {
            tabs.setCurrentTab(tab);
            idle();
            request = nextStarted(main);
            assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
            assertTrue(request.getBooleanExtra("login_for_result", false));
            // The tab change is undone, so the loan list stays current until the login succeeds.
            assertEquals(0, tabs.getCurrentTab());
        }

        LoginActivity login = start(LoginActivity.class, request);
        type(login, R.id.edt_account, "demo");
        type(login, R.id.edt_pwd, "demo123");
        click(login, R.id.btn_login);
        // The login request runs off the main thread, so the test polls until the screen finishes
        // instead of asserting right after the click.
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Because the login was opened for a result, it only returns RESULT_OK and starts nothing
        // itself.
        assertNull(nextStarted(login));
        // Robolectric does not pass results between activities, so the login result is delivered
        // to the main screen by hand with the saved request intent.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        // The main screen reacts to the result by switching to the tab that asked for the login,
        // which is 1 because of the countdown loop above.
        assertEquals(1, tabs.getCurrentTab());
        main.setCurrentTab(2);
        assertEquals(2, tabs.getCurrentTab());

        // The first back press only shows the hint toast; the second press finishes the activity.
        main.onBackPressed();
        assertEquals(string(R.string.double_tap_to_exit), toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newVersionPromptsThenDownloadsAndInstalls() {
        // A version name above the installed one makes the launch check show the update dialog.
        server.setVersionName("9.9");
        File apk = new File(AxcfApp.CACHE_ROOT_CACHE_DIR, "install.apk");
        // The old file is deleted first, so the non-zero length checked at the end proves that
        // this download wrote it.
        apk.delete();
        MainActivity main = launch();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.new_version_detected), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the polling lambda keep the intent it finds, since a lambda
        // cannot assign a local variable.
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = nextStarted(main)) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertTrue(apk.length() > 0);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void headerBarTextSizesAreScaledForTheScreenOnce() {
        // With xhdpi the density is 2 and the font scale is 1, so 20sp becomes 40px, the default
        // 17sp becomes 34px and 10dp becomes 20px.
        HeaderBar bar = new HeaderBar(AxcfApp.getAppContext(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftBtnTextSize, "20sp").addAttribute(R.attr.centerTextSize, "10dp").build());
        assertEquals(40f, ((TextView) bar.findViewById(10001)).getTextSize(), 0.01f); // left: 20sp
        assertEquals(34f, ((TextView) bar.findViewById(10002)).getTextSize(), 0.01f); // right: 17sp by default
        assertEquals(20f, ((TextView) bar.findViewById(10003)).getTextSize(), 0.01f); // title: 10dp
    }

    @Test
    public void expiredLoginClosesScreensAndOpensLogin() {
        // A stored token with skip-login set makes the launch go straight to the main screen
        // without a login.
        PreferenceCache.putToken("stale");
        PreferenceCache.putIfSkipLogin(true);
        MainActivity main = launch();
        // The VIP screen's first request carries the stale token; the server's rejection closes
        // both screens and opens the login screen.
        VipAuthActivity vip = start(VipAuthActivity.class);
        waitUntil(vip::isFinishing);
        assertEquals(string(R.string.auth_expire), toast());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }
}
