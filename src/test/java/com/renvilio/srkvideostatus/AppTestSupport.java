/*
 * Gives the test classes a shared harness. Before each class it starts the web service as a
 * separate Java process and waits for its port, and after each class it stops that process. await
 * is the core loop: it polls a condition while idling Robolectric's main looper, so that HTTP
 * callbacks and AsyncTask results posted there run. The other helpers build on it to wait for
 * started intents, loaded list rows and service state. After each test, settle runs the looper for
 * a short span so that late answers do not reach the next test.
 */
package com.renvilio.srkvideostatus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the web-service stand-in with its seed data for each test class and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    private static Process service;

    @BeforeClass
    public static void startService() throws Exception {
        // The service's single source file runs through the java launcher of the same JDK, and all
        // of its output goes to target/webservice.log, which tests read to see the requests it
        // received.
        service = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/webservice/WebService.java").redirectErrorStream(true)
                .redirectOutput(new File("target/webservice.log")).start();
        long end = System.currentTimeMillis() + 60000;
        // Polls until a socket to port 80 on the local machine connects; a failed attempt fails
        // the class if the process has exited or 60 seconds have passed, and otherwise retries
        // after 100 ms.
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", 80)) {
                return;
            } catch (IOException e) {
                assertTrue("web service did not start", service.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopService() throws Exception {
        service.destroy();
        // Waiting for the process to exit frees port 80 before the next class starts its own
        // service.
        service.waitFor();
    }

    /** Asks the stand-in directly, to see the state that the app left there. */
    static String service(String request) throws IOException {
        try (InputStream in = new URL("http://www.statusvideos.example/" + request).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void awaitService(String request, String answer) throws InterruptedException {
        await(() -> {
            try {
                return service(request).contains(answer);
            } catch (IOException e) {
                return false;
            }
        });
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Each pass sleeps 20 ms, then runs every task due on the paused main looper, so that
        // queued callbacks can land; the condition gets up to 20 seconds in all.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the answers to requests already sent land, so that none reaches a later test. */
    @After
    public void drain() throws InterruptedException {
        settle();
    }

    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 300;
        // The condition turns true only after 300 ms, so await idles the looper for that span
        // instead of returning at once.
        await(() -> System.currentTimeMillis() > end);
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent awaitStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // The array keeps the intent taken inside the lambda, because getNextStartedActivity
        // removes it from the queue and a second call would miss it.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static ListView awaitRows(Activity screen, int listId) throws InterruptedException {
        ListView list = screen.findViewById(listId);
        // The list may lack an adapter until the request behind it answers, and the screen may
        // have no view with this id, so both are checked before the count.
        await(() -> list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    static String rowText(ListView list, int position, int textId) {
        // A null convertView makes the adapter inflate a fresh row, so the text comes from getView
        // and not from the row on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    static Intent tapRow(Activity screen, ListView list, int position) throws InterruptedException {
        // The row view, position and id are passed as a tap on the list would pass them, with the
        // position also used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return awaitStarted(screen);
    }

    static Home home() {
        return launch(Home.class, null);
    }

    /** Home, switched by its control to another list. */
    static Home homeOn(int buttonId) {
        Home home = home();
        home.findViewById(buttonId).performClick();
        // Runs the fragment transaction that the click committed, so the new list is in place on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Home's list, a tap on the row at position, and MainActivity opened with what that tap started. */
    static MainActivity openVideo(int position) throws InterruptedException {
        Home home = home();
        return launch(MainActivity.class, tapRow(home, awaitRows(home, R.id.lv_videos), position));
    }

    static Login fillLogin(String username, String password) {
        Login login = launch(Login.class, null);
        ((TextView) login.findViewById(R.id.edt_uname)).setText(username);
        ((TextView) login.findViewById(R.id.edt_upwd)).setText(password);
        login.findViewById(R.id.btn_signin).performClick();
        return login;
    }

    static void signIn() throws InterruptedException {
        // Home starts only on code 200, so once it has started the id and isLogin are stored.
        awaitStarted(fillLogin("asha", "asha123"));
    }
}
