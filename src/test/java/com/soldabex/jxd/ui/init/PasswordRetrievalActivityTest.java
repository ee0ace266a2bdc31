/*
 * Tests password retrieval as reached from the login screen: empty input is refused locally, an
 * unknown user gets the server's answer and the screen stays open, and a known user is mailed a
 * new password that replaces the old one. A user with an empty mail address is refused and keeps
 * the stored password.
 */
package com.soldabex.jxd.ui.init;

import static org.junit.Assert.*;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;
import com.soldabex.jxd.biz.InitBiz;
import com.soldabex.jxd.biz.exception.BizFailure;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordRetrievalActivityTest extends AppTestCase {

    @Test
    public void knownUserGetsMailedPasswordAndScreenCloses() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        // Started with the intent the login screen sent when its link was tapped.
        PasswordRetrievalActivity screen = start(PasswordRetrievalActivity.class, nextStarted(login));
        assertEquals(string(R.string.password_retrieval), text(screen.getWindow().getDecorView(), R.id.tv_header_title));
        click(screen, R.id.btn_ok);
        assertEquals(string(R.string.msg_email_empty), toast());

        type(screen, R.id.edt_email, "nobody");
        click(screen, R.id.btn_ok);
        // The answer for the unknown user arrives later, so the test waits for any toast other
        // than the empty-field one.
        waitUntil(() -> !string(R.string.msg_email_empty).equals(toast()));
        assertFalse(screen.isFinishing());

        type(screen, R.id.edt_email, "demo");
        click(screen, R.id.btn_ok);
        waitForToast(string(R.string.msg_email_sent_ok));
        assertTrue(screen.isFinishing());

        // Takes the new password from the last mail sent to the demo address: the non-space text
        // after the label, up to the comma.
        Matcher mailed = Pattern.compile("新密码：(\\S+?)，").matcher(server.lastMail("demo@lender.example"));
        assertTrue(mailed.find());
        // Logging in with the mailed password proves the server stored it; the old password must
        // then raise BizFailure.
        assertNotNull(InitBiz.login("demo", mailed.group(1)));
        try {
            InitBiz.login("demo", "demo123");
            fail("the old password still logs in");
        } catch (BizFailure expected) {
            // refused
        }
    }

    @Test
    public void userWithoutMailAddressIsRefused() {
        server.user("newbie").addProperty("MAIL_ADDRESS", "");
        PasswordRetrievalActivity screen = start(PasswordRetrievalActivity.class);
        type(screen, R.id.edt_email, "newbie");
        click(screen, R.id.btn_ok);
        waitForToast("该用户未设置邮箱，无法找回密码");
        assertFalse(screen.isFinishing());
        // The stored password is unchanged after the refusal.
        assertEquals("newbie123", server.user("newbie").get("PASSWORD").getAsString());
    }
}
