package com.renvilio.srkvideostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;

public class SavedListsTest extends AppTestSupport {

    @Test
    public void favouritesListTheLikedVideosAndOpenOne() throws Exception {
        service("srk/likes.php?uid=1&vid=3");
        service("srk/likes.php?uid=1&vid=7");
        signIn();
        Home home = homeOn(R.id.btn_favourites);
        ListView list = awaitRows(home, R.id.lv_favvideos);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Friendship Forever", rowText(list, 0, R.id.txt_vdoname));
        assertEquals(MainActivity.class.getName(), tapRow(home, list, 0).getComponent().getClassName());
        assertTrue(service("srk/vidDetail.php?id=3").contains("\"views\":\"96\""));
        tapRow(home, list, 1);
        assertTrue(service("srk/vidDetail.php?id=7").contains("\"views\":\"431\""));
    }

    @Test
    public void bookmarksListTheBookmarkedVideosAndOpenOne() throws Exception {
        service("srk/bkmrk.php?uid=1&vid=9");
        service("srk/bkmrk.php?uid=1&vid=12");
        signIn();
        Home home = homeOn(R.id.btn_bookmarks);
        ListView list = awaitRows(home, R.id.lv_bkmrkvideos);
        assertEquals("Monsoon Romance", rowText(list, 0, R.id.txt_vdoname));
        assertEquals(MainActivity.class.getName(), tapRow(home, list, 0).getComponent().getClassName());
        assertTrue(service("srk/vidDetail.php?id=9").contains("\"views\":\"206\""));
        tapRow(home, list, 1);
        assertTrue(service("srk/vidDetail.php?id=12").contains("\"views\":\"181\""));
    }

    @Test
    public void favouritesShowNoVideosWhenSignedOut() throws Exception {
        Home home = homeOn(R.id.btn_favourites);
        View noVideos = home.findViewById(R.id.txt_novideosfav);
        await(() -> noVideos.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.lv_favvideos).getVisibility());
    }

    @Test
    public void bookmarksShowNoVideosWhenNoneIsSaved() throws Exception {
        service("srk/register.php?username=ravi&email=ravi@example.com&pwd=ravi123");
        awaitStarted(fillLogin("ravi", "ravi123"));
        Home home = homeOn(R.id.btn_bookmarks);
        View noVideos = home.findViewById(R.id.txt_novideosbkmrk);
        await(() -> noVideos.getVisibility() == View.VISIBLE);
    }
}
