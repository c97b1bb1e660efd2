/*
 * Acts as the launcher screen: one click listener serves all six list buttons and swaps the
 * matching fragment into frame_home. On a fresh start it shows homefrag; after recreation it keeps
 * the fragment that the FragmentManager restored.
 */
package com.renvilio.srkvideostatus;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/** The launcher: hosts the six video lists, opens on homefrag and switches with one button each. */
public class Home extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        for (int id : new int[]{R.id.btn_home, R.id.btn_trending, R.id.btn_latest, R.id.btn_search,
                R.id.btn_favourites, R.id.btn_bookmarks}) {
            findViewById(id).setOnClickListener(this);
        }
        // Without this check, a rotation would swap the restored list back to homefrag.
        if (savedInstanceState == null) {
            showFragment(new homefrag());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_trending:
                showFragment(new trending());
                break;
            case R.id.btn_latest:
                showFragment(new latestvid());
                break;
            case R.id.btn_search:
                showFragment(new search());
                break;
            case R.id.btn_favourites:
                showFragment(new favVid());
                break;
            case R.id.btn_bookmarks:
                showFragment(new bookmarks());
                break;
            // btn_home has no case of its own and falls through to here, as would any other view
            // given this listener, so each of them shows homefrag.
            default:
                showFragment(new homefrag());
        }
    }

    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.frame_home, fragment).commit();
    }
}
