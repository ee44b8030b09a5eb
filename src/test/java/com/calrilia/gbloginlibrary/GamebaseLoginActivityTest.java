/*
 * Robolectric tests that drive the portal login screen through its account and password fields
 * against a StubServer, with LoginRequest pointed at it before each activity is built. Each test
 * types credentials, clicks login and waits with until for the answer. It then checks one of four
 * outcomes: the result intent's "gb_cookie" JSON, an inline error, a one-time-code dialog, or an
 * account-link dialog. LoginRequest.portalHost is static, so every setUp overwrites it with the
 * current test's server address.
 */
package com.calrilia.gbloginlibrary;

import static com.nordevel.testing.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordevel.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamebaseLoginActivityTest {
    private StubServer server;
    private GamebaseLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, so the address is read back through url() rather than built from a
        // fixed port.
        server = StubServer.start(0);
        // Set before the activity is built, so requests made from the activity reach this test's
        // server and not one left over from an earlier test.
        LoginRequest.portalHost = server.url();
        // setup() takes the activity through create, start and resume, so its views exist for
        // findViewById.
        activity = Robolectric.buildActivity(GamebaseLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only fills the fields and clicks; the answer arrives later, so callers wait with until
     * instead of asserting at once.
     */
    private void logIn(String account, String password) {
        ((EditText) activity.findViewById(R.id.et_login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    /**
     * RESULT_OK is checked first, so a test whose login failed stops here with a clear message
     * instead of on reading a missing extra.
     */
    private JSONObject cookie() throws Exception {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("gb_cookie"));
    }

    @Test
    public void goodLoginReturnsTheUsersCookie() throws Exception {
        logIn("alice", "wonderland");
        // The activity sets its result and finishes only after the server answers, hence the wait
        // on isFinishing.
        until("finished", () -> activity.isFinishing());
        JSONObject cookie = cookie();
        assertEquals("alice", cookie.getString("account"));
        assertEquals("alice@example.com", cookie.getString("email"));
        assertEquals("M1001", cookie.getString("member_no"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() throws Exception {
        final TextView error = activity.findViewById(R.id.tv_login_error);
        logIn("alice", "guess");
        until("error shown", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("Wrong account or password", error.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void oneTimeCodeUserLogsInAfterTheCodeAndAnEmptyCodeIsRefused() throws Exception {
        logIn("bob", "builder");
        until("code asked", () -> ShadowDialog.getLatestDialog() != null);
        Dialog otp = ShadowDialog.getLatestDialog();
        // OK with an empty code field is refused locally: a toast appears and the dialog stays
        // open.
        otp.findViewById(R.id.btn_login_otp_ok).performClick();
        assertEquals("請輸入密碼", ShadowToast.getTextOfLatestToast());
        assertTrue(otp.isShowing());

        ((EditText) otp.findViewById(R.id.et_login_otp_code)).setText("111111");
        otp.findViewById(R.id.btn_login_otp_ok).performClick();
        // The server rejects "111111", and the dialog shows its own error view instead of closing.
        until("wrong code shown", () -> otp.findViewById(R.id.tv_login_otp_error).getVisibility() == View.VISIBLE);

        // Cancelled, the code is asked again at the next login.
        otp.findViewById(R.id.btn_login_otp_cancel).performClick();
        assertFalse(otp.isShowing());
        logIn("bob", "builder");
        // The wait is on the same otp object, so the activity reuses its dialog for the second
        // prompt.
        until("code asked again", () -> otp.isShowing());

        ((EditText) otp.findViewById(R.id.et_login_otp_code)).setText("246810");
        otp.findViewById(R.id.btn_login_otp_ok).performClick();
        until("finished", () -> activity.isFinishing());
        // cookie() rereads the result intent on each call; M1002 and bob's email show the accepted
        // code "246810" finished bob's login.
        assertEquals("M1002", cookie().getString("member_no"));
        assertEquals("bob@example.com", cookie().getString("email"));
    }

    @Test
    public void aLoginThatAsksToCheckTheAccountFinishesWithTheOldOneOrStartsOver() throws Exception {
        logIn("carol", "linked");
        until("link asked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog link = ShadowDialog.getLatestDialog();
        assertEquals("Carol", ((TextView) link.findViewById(R.id.tv_fblogin_name)).getText().toString());
        // Choosing a new account clears the account field and keeps the activity open.
        link.findViewById(R.id.btn_fblogin_new).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("", ((EditText) activity.findViewById(R.id.et_login_account)).getText().toString());

        logIn("carol", "linked");
        // Unlike the code dialog, the link prompt must be a different object from link, so a fresh
        // dialog is built each time.
        until("link asked again", () -> ShadowDialog.getLatestDialog() != link && ShadowDialog.getLatestDialog().isShowing());
        // Using the old account finishes synchronously, so isFinishing is asserted straight after
        // the click with no wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnl_fblogin_use_old).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("M1003", cookie().getString("member_no"));
    }
}
