/*
 * Checks the video screen's actions against the web service: likes, bookmarks, downloads, shares,
 * the storage permission, the login card shown while signed out, and the way back to Home. Each
 * test opens a video from Home's list by position and reads the result from the screen, from the
 * service's own endpoints or from the saved file. Tests that need a user call signIn first, so
 * that the stored user id goes with each request. Tests that download or share first answer the
 * storage request that MainActivity makes on opening.
 */
package com.renvilio.srkvideostatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestSupport {

    /** Opens the video and lets its like and bookmark states come back from the web service. */
    private static MainActivity openAndSettle(int position) throws Exception {
        MainActivity video = openVideo(position);
        // The recommended list loading shows that the screen's requests have started; settle then
        // gives the like and bookmark answers time to set the icons.
        awaitRows(video, R.id.lv_recvideos);
        settle();
        return video;
    }

    /** Answers the storage request that MainActivity made on opening, as the system's dialog does. */
    private static void answerStorage(MainActivity video, int result) {
        // These extras copy the result the system's permission dialog returns, so the activity's
        // permission callback sees READ_EXTERNAL_STORAGE with the given result.
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The request intent recorded on opening is taken from the queue and answered in one step.
        shadowOf(video).receiveResult(shadowOf(video).getNextStartedActivity(), Activity.RESULT_OK, answer);
    }

    /** Signed in, on the video at position, with the storage permission granted, after a tap on actionId. */
    private static MainActivity tapGranted(int position, int actionId) throws Exception {
        signIn();
        MainActivity video = openAndSettle(position);
        answerStorage(video, PackageManager.PERMISSION_GRANTED);
        video.findViewById(actionId).performClick();
        return video;
    }

    private static int icon(MainActivity video, int id) {
        // Reads which drawable resource the icon was last set from, to tell a liked video from an
        // unliked one and a bookmarked video from an unmarked one.
        return shadowOf(((ImageView) video.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String likes(MainActivity video) {
        return ((TextView) video.findViewById(R.id.txt_likeno)).getText().toString();
    }

    @Test
    public void likeRaisesTheCountAndUnlikeLowersIt() throws Exception {
        signIn();
        // The video at position 4 has id 5 and starts with 30 likes in the seed data, so one like
        // must show 31.
        MainActivity video = openAndSettle(4);
        video.findViewById(R.id.img_like).performClick();
        await(() -> likes(video).equals("31"));
        assertEquals(R.drawable.like, icon(video, R.id.img_like));
        // The service's own record is checked as well as the label, to be sure the like was
        // stored.
        assertTrue(service("srk/vidDetail.php?id=5").contains("\"likes\":\"31\""));

        video.findViewById(R.id.img_like).performClick();
        await(() -> likes(video).equals("30"));
        // After the unlike, the service's check for user 1 and video 5 answers 201, meaning no
        // like is recorded.
        assertEquals("{\"success\":\"201\"}", service("srk/chkLike.php?uid=1&vid=5"));
    }

    @Test
    public void bookmarkIsStoredAndRemoved() throws Exception {
        signIn();
        MainActivity video = openAndSettle(6);
        video.findViewById(R.id.img_bkmrk).performClick();
        // The icon change alone does not prove that the bookmark was stored, so this waits on the
        // service: 203 after the bookmark and 201 after its removal.
        awaitService("srk/chkBkmrk.php?uid=1&vid=7", "203");
        assertEquals(R.drawable.bkmrkdone, icon(video, R.id.img_bkmrk));
        // Bookmarking leaves the like count of 52 unchanged.
        assertEquals("52", likes(video));

        video.findViewById(R.id.img_bkmrk).performClick();
        awaitService("srk/chkBkmrk.php?uid=1&vid=7", "201");
        assertEquals(R.drawable.bkmrk, icon(video, R.id.img_bkmrk));
    }

    @Test
    public void likeAndBookmarkStatesAreReadBackOnOpening() throws Exception {
        // A like and a bookmark for user 1 on video 6 are recorded directly at the service before
        // opening, so the icons can only come from the states read back.
        service("srk/likes.php?uid=1&vid=6");
        service("srk/bkmrk.php?uid=1&vid=6");
        signIn();
        MainActivity video = openVideo(5);
        await(() -> icon(video, R.id.img_like) == R.drawable.like && icon(video, R.id.img_bkmrk) == R.drawable.bkmrkdone);
    }

    @Test
    public void downloadSavesTheVideo() throws Exception {
        MainActivity video = tapGranted(7, R.id.img_download);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Video saved to"));
        // The file name is the last segment of the video address, so the video at position 7 is
        // saved as 8.mp4 in the app's movies folder.
        File saved = new File(video.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "8.mp4");
        // A byte-for-byte comparison with the served file shows that the whole stream was written.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/webservice/media/videos/8.mp4")), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void shareSavesTheVideoAndOffersItToTheChooser() throws Exception {
        MainActivity video = tapGranted(8, R.id.img_share);
        Intent chooser = awaitStarted(video);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a file address, so its path opens the saved copy directly.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/webservice/media/videos/9.mp4")),
                Files.readAllBytes(Paths.get(stream.getPath())));
    }

    @Test
    public void downloadWithoutStoragePermissionAsksForIt() throws Exception {
        signIn();
        MainActivity video = openAndSettle(0);
        answerStorage(video, PackageManager.PERMISSION_DENIED);
        // This is taken before the tap, so assertNotSame proves that the tap made a new request
        // instead of leaving the one from opening.
        ShadowActivity.PermissionsRequest before = shadowOf(video).getLastRequestedPermission();
        video.findViewById(R.id.img_download).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(video).getLastRequestedPermission();
        assertNotSame(before, asked);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
    }

    @Test
    public void signedOutActionsShowTheLoginCardWhoseButtonsLeadOn() throws Exception {
        MainActivity video = openAndSettle(0);
        answerStorage(video, PackageManager.PERMISSION_GRANTED);
        View card = video.findViewById(R.id.cdvw_loginpromo);
        assertEquals(View.GONE, card.getVisibility());
        // While signed out, each action in turn must show the card, and the close button must hide
        // it again before the next action.
        for (int action : new int[]{R.id.img_like, R.id.img_bkmrk, R.id.img_download, R.id.img_share}) {
            video.findViewById(action).performClick();
            assertEquals(View.VISIBLE, card.getVisibility());
            video.findViewById(R.id.img_closelogin).performClick();
            assertEquals(View.GONE, card.getVisibility());
        }
        // The count stays at 14, so a like made while signed out changes nothing.
        assertEquals("14", likes(video));
        video.findViewById(R.id.btn_login).performClick();
        assertEquals(Login.class.getName(), awaitStarted(video).getComponent().getClassName());
        video.findViewById(R.id.btn_register).performClick();
        assertEquals(Registration.class.getName(), awaitStarted(video).getComponent().getClassName());
    }

    @Test
    public void backArrowAndBackKeyOpenHome() throws Exception {
        MainActivity video = openVideo(0);
        video.findViewById(R.id.img_back).performClick();
        assertEquals(Home.class.getName(), awaitStarted(video).getComponent().getClassName());
        // The back key is expected to start Home as well, not only to finish the screen.
        video.onBackPressed();
        assertEquals(Home.class.getName(), awaitStarted(video).getComponent().getClassName());
    }
}
