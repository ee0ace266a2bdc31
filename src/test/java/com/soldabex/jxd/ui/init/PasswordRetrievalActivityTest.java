package com.soldabex.jxd.ui.init;

import static org.junit.Assert.*;

import com.soldabex.jxd.AppTestCase;
import com.soldabex.jxd.R;

import org.junit.Test;

public class PasswordRetrievalActivityTest extends AppTestCase {

    @Test
    public void knownUserGetsMailAndScreenCloses() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        PasswordRetrievalActivity screen = start(PasswordRetrievalActivity.class, nextStarted(login));
        assertEquals(string(R.string.password_retrieval), text(screen.getWindow().getDecorView(), R.id.tv_header_title));
        click(screen, R.id.btn_ok);
        assertEquals(string(R.string.msg_email_empty), toast());

        type(screen, R.id.edt_email, "nobody");
        click(screen, R.id.btn_ok);
        waitUntil(() -> !string(R.string.msg_email_empty).equals(toast()));
        assertFalse(screen.isFinishing());

        type(screen, R.id.edt_email, "demo");
        click(screen, R.id.btn_ok);
        waitForToast(string(R.string.msg_email_sent_ok));
        assertTrue(screen.isFinishing());
    }
}
