/*
 * Drives the account screens end to end against the running web service. The tests cover sign-in
 * from the login card on a video, sign-in with wrong or missing input, registration, and the
 * forgotten-password mail. Each screen is reached by clicking a button and then launching the
 * activity from the intent that the click started, because Robolectric records started activities
 * instead of opening them. Stored preferences are read back through a fresh
 * SharedPreferenceManager, and the service's outbox and log files show what it received.
 */
package com.renvilio.srkvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestSupport {

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static CharSequence error(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getError();
    }

    /**
     * Clicks buttonId, waits for the started intent, asserts that it targets screen and launches
     * that screen with it, so a test can walk from screen to screen; for Login's btn_signin it
     * returns a Home built from that intent.
     */
    private static <T extends Activity> T follow(Activity from, int buttonId, Class<T> screen) throws Exception {
        from.findViewById(buttonId).performClick();
        Intent next = awaitStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    @Test
    public void loginFromTheLoginCardStoresTheUserAndReturnsHome() throws Exception {
        MainActivity video = openVideo(0);
        // Consuming this intent first means that follow below picks up the Login intent and not
        // this request.
        shadowOf(video).getNextStartedActivity(); // the storage request made on opening
        // While signed out, a like shows the login card, whose btn_login is clicked next.
        video.findViewById(R.id.img_like).performClick();
        Login login = follow(video, R.id.btn_login, Login.class);
        type(login, R.id.edt_uname, "asha");
        type(login, R.id.edt_upwd, "asha123");
        follow(login, R.id.btn_signin, Home.class);
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        // The service's seed user asha is expected to carry id 1.
        assertEquals("1", preferences.getString("id"));
        assertTrue(preferences.getBoolean("isLogin"));
    }

    @Test
    public void loginMarksEmptyFields() throws Exception {
        // Both fields are empty, so ulogin sets both errors and sends no request.
        Login login = fillLogin("", "");
        assertEquals("Enter email/username", error(login, R.id.edt_uname));
        assertEquals("Enter password", error(login, R.id.edt_upwd));
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingStored() throws Exception {
        fillLogin("asha", "wrong");
        // Only once the toast for code 201 appears is it certain that the answer came back, so the
        // checks below that nothing was stored mean something.
        await(() -> "Wrong Credentials".equals(ShadowToast.getTextOfLatestToast()));
        SharedPreferenceManager preferences = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        assertNull(preferences.getString("id"));
        assertFalse(preferences.getBoolean("isLogin"));
    }

    @Test
    public void registrationCreatesTheUserAndLeadsToLogin() throws Exception {
        Registration registration = follow(launch(Login.class, null), R.id.btn_toregister, Registration.class);
        type(registration, R.id.edt_reguname, "meera");
        type(registration, R.id.edt_regemail, "meera@example.com");
        type(registration, R.id.edt_regpwd, "meera1");
        follow(registration, R.id.btn_signup, Login.class);
        // Logging in directly at the service with the new credentials proves that the account
        // exists there.
        assertTrue(service("srk/login.php?username=meera&pwd=meera1").contains("\"success\":\"200\""));
    }

    @Test
    public void registrationMarksEmptyFieldsAndRefusesATakenName() throws Exception {
        Registration registration = launch(Registration.class, null);
        registration.findViewById(R.id.btn_signup).performClick();
        assertEquals("Enter username", error(registration, R.id.edt_reguname));
        assertEquals("Enter email", error(registration, R.id.edt_regemail));
        assertEquals("Enter password", error(registration, R.id.edt_regpwd));

        // asha already exists in the seed data, so the service answers 201 even with a new email.
        type(registration, R.id.edt_reguname, "asha");
        type(registration, R.id.edt_regemail, "other@example.com");
        type(registration, R.id.edt_regpwd, "x");
        registration.findViewById(R.id.btn_signup).performClick();
        await(() -> "Username already taken".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgotPasswordMailsTheUserAndBackReturnsToLogin() throws Exception {
        forgotpwd forgot = follow(launch(Login.class, null), R.id.btn_tofrgpwd, forgotpwd.class);
        type(forgot, R.id.edt_frguname, "asha");
        forgot.findViewById(R.id.btn_frgpwd).performClick();
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Mail has been send"));
        // The service writes each sent mail to the outbox file and logs each request with its
        // parameter names; both files are read here to check the recipient, the endpoint and the
        // parameters.
        assertTrue(new String(Files.readAllBytes(Paths.get("target/webservice-outbox.txt"))).contains("To: asha@example.com"));
        assertTrue(Files.readAllLines(Paths.get("target/webservice.log")).contains("/srk/mailPwd.php [email, user]"));
        forgot.onBackPressed();
        // On forgotpwd, Back is expected to start Login and not only to finish the screen.
        assertEquals(Login.class.getName(), awaitStarted(forgot).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordMarksAnEmptyFieldAndRefusesAnUnknownUser() throws Exception {
        forgotpwd forgot = launch(forgotpwd.class, null);
        forgot.findViewById(R.id.btn_frgpwd).performClick();
        assertEquals("Enter email/username", error(forgot, R.id.edt_frguname));
        // nobody is not in the seed data, so the toast for an unknown user is expected.
        type(forgot, R.id.edt_frguname, "nobody");
        forgot.findViewById(R.id.btn_frgpwd).performClick();
        await(() -> "Check your information again.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
