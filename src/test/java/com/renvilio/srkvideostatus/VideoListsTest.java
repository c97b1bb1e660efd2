package com.renvilio.srkvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VideoListsTest extends AppTestSupport {

    /** The name of the video that the last tap chose. */
    private static String chosen() {
        return new SharedPreferenceManager(RuntimeEnvironment.getApplication()).getString("vdoname");
    }

    @Test
    public void homeListsEveryVideoWithNameAndViews() throws Exception {
        ListView list = awaitRows(home(), R.id.lv_videos);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("Morning Dance", rowText(list, 0, R.id.txt_vdoname));
        assertEquals("120 views", rowText(list, 0, R.id.txt_vdoviews));
    }

    @Test
    public void trendingListsMostViewedFirst() throws Exception {
        ListView list = awaitRows(homeOn(R.id.btn_trending), R.id.lv_trendingvideos);
        assertEquals("Birthday Wishes", rowText(list, 0, R.id.txt_vdoname));
        assertEquals("Good Night Wishes", rowText(list, 11, R.id.txt_vdoname));
    }

    @Test
    public void latestListsNewestFirst() throws Exception {
        ListView list = awaitRows(homeOn(R.id.btn_latest), R.id.lv_latestvideos);
        assertEquals("Train Journey", rowText(list, 0, R.id.txt_vdoname));
        assertEquals("Morning Dance", rowText(list, 11, R.id.txt_vdoname));
    }

    @Test
    public void searchListsTheMatchingVideos() throws Exception {
        Home home = homeOn(R.id.btn_search);
        ((TextView) home.findViewById(R.id.edt_search)).setText("DANCE");
        ListView list = awaitRows(home, R.id.lv_searchvideos);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Dance of Joy", rowText(list, 1, R.id.txt_vdoname));
    }

    @Test
    public void searchRowsOpenTheVideoShownWhileNewerSearchesAreAnswered() throws Exception {
        Home home = homeOn(R.id.btn_search);
        TextView field = home.findViewById(R.id.edt_search);
        field.setText("wishes");
        ListView list = awaitRows(home, R.id.lv_searchvideos);
        field.setText("dance");
        field.setText("dance of");
        tapRow(home, list, 1);
        assertEquals("Good Night Wishes", chosen());
        settle();
        assertEquals(1, list.getAdapter().getCount());
        tapRow(home, list, 0);
        assertEquals("Dance of Joy", chosen());
    }

    @Test
    public void searchFailingAfterTheUserLeftItDoesNotCrash() throws Exception {
        Home home = homeOn(R.id.btn_search);
        View bar = home.findViewById(R.id.pBar_searchVideo);
        stopService();
        try {
            ((TextView) home.findViewById(R.id.edt_search)).setText("dance");
            home.findViewById(R.id.btn_home).performClick();
            await(() -> bar.getVisibility() == View.GONE && ShadowToast.shownToastCount() > 0);
        } finally {
            startService();
        }
    }

    @Test
    public void searchSendsNothingBelowThreeCharactersAndShowsNoVideosWithoutMatch() throws Exception {
        Home home = homeOn(R.id.btn_search);
        TextView field = home.findViewById(R.id.edt_search);
        View noVideos = home.findViewById(R.id.txt_novideossearch);
        field.setText("da");
        assertEquals(View.GONE, home.findViewById(R.id.pBar_searchVideo).getVisibility());
        field.setText("zzz");
        await(() -> noVideos.getVisibility() == View.VISIBLE);
        assertNull(((ListView) home.findViewById(R.id.lv_searchvideos)).getAdapter());
    }

    @Test
    public void tapOpensTheVideoReportsTheViewAndListsRecommendations() throws Exception {
        Home home = home();
        Intent opened = tapRow(home, awaitRows(home, R.id.lv_videos), 1);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(service("srk/vidDetail.php?id=2").contains("\"views\":\"341\""));

        MainActivity video = launch(MainActivity.class, opened);
        assertEquals("Rainy Evening Song", ((TextView) video.findViewById(R.id.txt_videoname)).getText());
        assertEquals("340", ((TextView) video.findViewById(R.id.txt_viewno)).getText());
        assertEquals("41", ((TextView) video.findViewById(R.id.txt_likeno)).getText());
        assertEquals(Uri.parse("http://www.statusvideos.example/videos/2.mp4"),
                ((ExtractorMediaSource) video.exoPlayer.getMediaSource()).getUri());
        AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(audio).getLastAudioFocusRequest().durationHint);

        ListView recommended = awaitRows(video, R.id.lv_recvideos);
        assertEquals(10, recommended.getAdapter().getCount());
        MainActivity next = launch(MainActivity.class, tapRow(video, recommended, 2));
        assertEquals("Friendship Forever", ((TextView) next.findViewById(R.id.txt_videoname)).getText());
        tapRow(video, recommended, 3);
        assertEquals("Birthday Wishes", chosen());
    }

    @Test
    public void unknownVideoGivesSelectProperVideo() throws Exception {
        Home home = home();
        awaitRows(home, R.id.lv_videos);
        ((homefrag) home.getFragmentManager().findFragmentById(R.id.frame_home)).updateview("99");
        await(() -> "Select proper video".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
