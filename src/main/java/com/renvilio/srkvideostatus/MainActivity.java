/*
 * Plays one chosen video with ExoPlayer and lets the user like, bookmark, download or share it,
 * with a list of up to ten recommended videos below the player. The current video's id, name,
 * views, likes, icon and location come from the preference store in onCreate. Tapping a list item
 * writes that item's details into the same keys, asks the server to count a view and, on success,
 * starts this activity again so the new instance reads them. Like and bookmark state is fetched
 * from the server at start, flipped locally on tap and then sent, and the icon is reverted if the
 * server does not confirm. The player is built and released at different lifecycle points
 * depending on the SDK level, and audio focus is held from onCreate until onDestroy.
 */
package com.renvilio.srkvideostatus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;
import android.widget.VideoView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Base address for every web service call in this class; each endpoint name below is appended
     * to it, as in WEBSERVICEURL+likeVideo.
     */
    private static String WEBSERVICEURL = "http://www.statusvideos.example/srk/";
    private static String likeVideo = "likes.php";
    private static String dislikeVideo = "dislike.php";
    private static String bkmrkVideo = "bkmrk.php";
    private static String rmbkmrkVideo = "rmbkmrk.php";
    private static String chkLike = "chkLike.php";
    private static String chkBookmark = "chkBkmrk.php";
    private static String  getVideos = "loadVideos.php";
    private static String updateViews = "updateView.php";

    CardView cvlogin;
    ImageView close;
    Button login;
    Button register;
    ImageView down;
    ImageView back;
    ImageView share;
    RelativeLayout videolyt;
    RelativeLayout bg;
    ImageView bkmrk;

    VideoDetails vdoObj;
    /**
     * Stays false until onRequestPermissionsResult reports a grant; the download and share
     * handlers test it before doing anything.
     */
    boolean isPermisionGranted;
    ListView lv_videos;
    ProgressDialog pDialog;
    ArrayList<VideoDetails> vdo_list;
    ArrayList<String> vdo_name;
    ArrayList<String> vdo_views;
    ArrayList<String> vdo_icons;
    ArrayAdapter arrayAdapter;
    ImageView videolike;
    ImageView control;
    ImageView replay;
    TextView videoname;
    TextView viewno;
    TextView likeno;
    ProgressBar pbar;
    Boolean isFinished;
    String vidAddress;
    Boolean isLoggedIn;
    /**
     * i serves as the index of the loop in loadVideos.
     */
    int pos,i;
    Toolbar tlbr;
    /**
     * liked and bkmrked mirror the server's answer from checklike and checkBookmark, and a tap
     * flips them before the request is sent, so chklike and chkbkmrk read the new value.
     */
    Boolean liked;
    Boolean bkmrked;
    VideoView vdo;
    SeekBar seekBar;
    /**
     * Counts the items loadVideos has taken. It starts at 1 and the loop runs while j<=10, so at
     * most ten videos are listed.
     */
    int j=1;
    SimpleExoPlayerView exoPlayerView;
    SimpleExoPlayer exoPlayer;
    /**
     * These three values are saved by releasePlayer and passed back into the new player by
     * initializePlayer, so a rebuilt player can carry over play state and position.
     */
    private boolean playWhenReady = true;
    private long currentWindow = 0;
    private long playbackPosition = 0;
    SharedPreferenceManager preferenceManager;
    boolean play=true;
    boolean start=false;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Takes audio focus before the player is built; onDestroy gives it back with the same
        // listener.
        stopOtherMusic();
        // The permission dialog is asynchronous; isPermisionGranted is set only when
        // onRequestPermissionsResult runs.
        requestStoragePermission();
        preferenceManager=new SharedPreferenceManager(this);
        exoPlayerView = (SimpleExoPlayerView) findViewById(R.id.exo_player_view_main);
        lv_videos = findViewById(R.id.lv_recvideos);
        // The list fills in later, when the response arrives. vdo_list is filled in the same order
        // as the adapter's lists, so position i in the ListView matches vdo_list.get(i).
        loadVideos();
        lv_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
                preferenceManager.connectDB();
                // Writes the tapped video into the keys that onCreate reads a few lines below, so
                // the activity started by updateview shows this video.
                preferenceManager.setString("vid", vdo_list.get(i).id);
                preferenceManager.setString("vdoname", vdo_list.get(i).vdoname);
                preferenceManager.setString("views", vdo_list.get(i).vdoviews);
                preferenceManager.setString("likes", vdo_list.get(i).vdolikes);
                preferenceManager.setString("icon", vdo_list.get(i).vdoicon);
                preferenceManager.setString("location", vdo_list.get(i).vdoloc);
                preferenceManager.closeDB();
                // Opens the tapped video only if the server accepts the view update; see
                // updateview.
                updateview(vdo_list.get(i).id);
            }
        });

        isFinished=false;
        liked=false;
        bkmrked=false;
        videoname=findViewById(R.id.txt_videoname);
        viewno=findViewById(R.id.txt_viewno);
        likeno=findViewById(R.id.txt_likeno);
        preferenceManager.connectDB();
        // vidAddress is built once from the stored location; the player and the download and share
        // tasks all use this value.
        vidAddress="http://www.statusvideos.example/"+preferenceManager.getString("location");
        isLoggedIn=preferenceManager.getBoolean("isLogin");
        videoname.setText(preferenceManager.getString("vdoname"));
        viewno.setText(preferenceManager.getString("views"));
        likeno.setText(preferenceManager.getString("likes"));
        preferenceManager.closeDB();
        // Both calls are asynchronous and set the like and bookmark icons and flags when the
        // server replies.
        checklike();
        checkBookmark();
        cvlogin=(CardView)findViewById(R.id.cdvw_loginpromo);
        close=(ImageView)findViewById(R.id.img_closelogin);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cvlogin.setVisibility(View.GONE);
            }
        });
        login=(Button)findViewById(R.id.btn_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent logact=new Intent(MainActivity.this,Login.class);
                startActivity(logact);
            }
        });

        register=(Button)findViewById(R.id.btn_register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent regact=new Intent(MainActivity.this,Registration.class);
                startActivity(regact);
            }
        });

        bkmrk=(ImageView)findViewById(R.id.img_bkmrk);
        videolike=(ImageView)findViewById(R.id.img_like);
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);

        videolike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users who are not logged in get the login card instead of a like.
                if(isLoggedIn) {
                    if(liked){
                        liked=false;
                    }
                    else
                    {
                        // The bounce plays only when turning a like on; turning it off just flips
                        // the flag.
                        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 10);
                        myAnim.setInterpolator(interpolator);
                        videolike.startAnimation(myAnim);
                        liked=true;
                    }
                    // chklike reads the flag that was just flipped and sends either a like or a
                    // dislike request.
                    chklike();
                }
                else {
                    cvlogin.setVisibility(View.VISIBLE);
                }
            }
        });
        bkmrk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as the like button: the flag flips first, then chkbkmrk sends the
                // matching request.
                if(isLoggedIn) {
                    if(bkmrked){
                        bkmrked=false;
                    }
                    else
                    {
                        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 10);
                        myAnim.setInterpolator(interpolator);
                        bkmrk.startAnimation(myAnim);
                        bkmrked=true;
                    }
                    chkbkmrk();
                }
                else {
                    cvlogin.setVisibility(View.VISIBLE);
                }
            }
        });

        back=(ImageView)findViewById(R.id.img_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             Intent back=new Intent(MainActivity.this,Home.class);
             startActivity(back);
            }
        });


        share=(ImageView)findViewById(R.id.img_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage permission is checked first, then login, then connectivity; a missing
                // permission asks for it again.
                if(isPermisionGranted) {
                    if(isLoggedIn) {
                        // The store is opened here because "size" is read inside the branch, and
                        // it is closed after both branches.
                        preferenceManager.connectDB();
                        if(isConnectingToInternet()) {
                            // Integer.parseInt needs the stored "size" to be decimal integer text,
                            // or it throws a NumberFormatException.
                            new ShareDownloadtask(MainActivity.this,vidAddress,Integer.parseInt(preferenceManager.getString("size")));

                        }
                        else {
                            Toast.makeText(MainActivity.this, "Oops!! There is no internet connection. Please enable internet connection and try again.", Toast.LENGTH_SHORT).show();
                        }
                        preferenceManager.closeDB();
                    }
                    else
                    {
                        cvlogin.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    requestStoragePermission();
                }
            }
        });

        down=(ImageView)findViewById(R.id.img_download);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same checks and order as the share button, ending in a Downloadtask built with
                // the same address and size.
                if(isPermisionGranted) {
                    if(isLoggedIn) {
                        preferenceManager.connectDB();
                        if(isConnectingToInternet()) {
                            new Downloadtask(MainActivity.this,vidAddress,Integer.parseInt(preferenceManager.getString("size")));
                        }
                        else {
                            Toast.makeText(MainActivity.this, "Oops!! There is no internet connection. Please enable internet connection and try again.", Toast.LENGTH_SHORT).show();
                        }
                        preferenceManager.closeDB();
                    }
                    else
                    {
                        cvlogin.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    requestStoragePermission();
                }
            }
        });
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which counts as offline here.
     */
    private boolean isConnectingToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Creates a new player, attaches it to the view and applies the saved play flag and window and
     * position before preparing the HTTP source for vidAddress. DefaultExtractorsFactory picks the
     * container format from the stream itself.
     */
    private void initializePlayer() {
        exoPlayer =
                ExoPlayerFactory.newSimpleInstance(
                        new DefaultRenderersFactory(this),
                        new DefaultTrackSelector(),
                        new DefaultLoadControl());
        exoPlayerView.setPlayer(exoPlayer);

        exoPlayer.setPlayWhenReady(playWhenReady);
        exoPlayer.seekTo((int) currentWindow, playbackPosition);
        Uri uri = Uri.parse(vidAddress);
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The two null arguments mean no event handler and no listener for load errors.
        MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        exoPlayer.prepare(mediaSource, true, false);
    }

    /**
     * Lifecycle split by SDK level, with M being API 23. Above 23 the player is made in onStart
     * and released in onStop. At 23 or below it is made in onResume and released in onPause. On
     * API 28, for example, onStart builds the player and onResume then sees a non-null exoPlayer
     * and skips.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check also rebuilds the player on newer SDKs if none exists when the activity
        // resumes.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || exoPlayer == null) {
            initializePlayer();
        }
    }

    /**
     * Sets the immersive full-screen flags on the player view, hiding the status bar and the
     * navigation bar.
     */
    @SuppressLint("InlinedApi")
    private void hideSystemUi() {
        exoPlayerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }


    /**
     * Saves position, window and play flag before releasing. The null check and the reset to null
     * let onPause and onStop both call this without a second release.
     */
    private void releasePlayer() {
        if (exoPlayer != null) {
            playbackPosition = exoPlayer.getCurrentPosition();
            currentWindow = exoPlayer.getCurrentWindowIndex();
            playWhenReady = exoPlayer.getPlayWhenReady();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity by default, and Home is then started as a new
        // activity.
        super.onBackPressed();

        Intent back=new Intent(MainActivity.this,Home.class);

        startActivity(back);
    }

    /**
     * Sets the icon to match the flag before the request, and the reply handler changes it back if
     * the server refuses.
     */
    public void chklike(){
        if(liked){
            videolike.setImageResource(R.drawable.like);
           VideoLike();
        }
        else
        {
            videolike.setImageResource(R.drawable.likeit);
            VideoDisLike();
        }

    }

    public void chkbkmrk(){
        if(bkmrked){
            bkmrk.setImageResource(R.drawable.bkmrkdone);
            Videobkmrk();
        }
        else
        {
            bkmrk.setImageResource(R.drawable.bkmrk);
            Videormbkmrk();
        }

    }

    /**
     * Sends a like for the stored user id and video id along with the video's details. On a "200"
     * reply it adds one to the like count on screen; on any other code it restores the icon that
     * shows the video as not liked.
     */
    public void VideoLike(){
        preferenceManager.connectDB();
        RequestParams params=new RequestParams();
        params.put("uid",preferenceManager.getString("id"));
        params.put("vid",preferenceManager.getString("vid"));
        params.put("vdoname",preferenceManager.getString("vdoname"));
        // The view count sent is the stored count plus one: a stored "41" is sent as "42". Text
        // that is not a number makes parseInt throw before any request is made.
        int view=Integer.parseInt(preferenceManager.getString("views"));
        params.put("view",String.valueOf(view+1));
        params.put("icon",preferenceManager.getString("icon"));
        params.put("location",preferenceManager.getString("location"));
        preferenceManager.closeDB();
        AsyncHttpClient client=new AsyncHttpClient();
        // The timeout is in milliseconds, so 100000 is 100 seconds.
        client.setTimeout(100000);
        client.get(WEBSERVICEURL+likeVideo, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.e("Respone",new String(response));
                try {
                    // The JSON reply must have a string field named "success"; a missing field or
                    // a body that is not JSON lands in the catch and is only logged.
                    JSONObject main_obj = new JSONObject(new String(response));
                    if(main_obj.getString("success").equals("200"))
                    { Log.e("Status: ",main_obj.getString("message"));
                        // The new count comes from the TextView itself: "7" becomes "8". The
                        // stored "likes" key is not updated.
                        int likecnt=Integer.parseInt(likeno.getText().toString());
                        likecnt=likecnt+1;
                      likeno.setText(String.valueOf(likecnt));
                    }
                    else
                    {
                        videolike.setImageResource(R.drawable.likeit);
                        Toast.makeText(MainActivity.this,"Failed to like",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("Error: ",e.toString());
                }

            }

            // Runs on network errors and on HTTP status codes outside the success range; the icon
            // is left as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MainActivity.this, "Something went wrong",Toast.LENGTH_SHORT).show();
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }

    /**
     * Mirror of VideoLike with only the user id and video id sent. A "200" reply subtracts one
     * from the shown count, and any other code restores the icon that shows the video as liked.
     */
    public void VideoDisLike(){
        preferenceManager.connectDB();
        RequestParams params=new RequestParams();
        params.put("uid",preferenceManager.getString("id"));
        params.put("vid",preferenceManager.getString("vid"));
        preferenceManager.closeDB();
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL+dislikeVideo, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.e("Respone",new String(response));
                try {
                    JSONObject main_obj = new JSONObject(new String(response));
                    if(main_obj.getString("success").equals("200"))
                    { Log.e("Status: ",main_obj.getString("message"));
                        int likecnt=Integer.parseInt(likeno.getText().toString());
                        likecnt=likecnt-1;
                        likeno.setText(String.valueOf(likecnt));
                    }
                    else
                    {
                        videolike.setImageResource(R.drawable.like);
                        Toast.makeText(MainActivity.this,"Failed to dislike",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("Error: ",e.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MainActivity.this, "Something went wrong",Toast.LENGTH_SHORT).show();
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }

    /**
     * Asks the server whether this user has liked this video. "203" means liked and "201" means
     * not liked; any other code leaves the icon and the flag as they are.
     */
    public void checklike(){
        RequestParams params=new RequestParams();
        preferenceManager.connectDB();
        params.put("uid",preferenceManager.getString("id"));
        params.put("vid",preferenceManager.getString("vid"));
        preferenceManager.closeDB();
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL+chkLike, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.e("Respone",new String(response));
                try {
                    JSONObject jsonObject=new JSONObject(new String(response));
                    if(jsonObject.getString("success").equals("203")) {
                       videolike.setImageResource(R.drawable.like);
                       liked=true;
                    }
                    else if(jsonObject.getString("success").equals("201")) {
                        videolike.setImageResource(R.drawable.likeit);
                        liked=false;
                    }

                } catch (Exception e) {
                   Log.e("Loading Failed ", "FLD:" + e.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }

    /**
     * Sends the same parameters as VideoLike to the bookmark endpoint, including the view count
     * plus one. A "200" reply is only logged, and any other code restores the icon that shows the
     * video as not bookmarked.
     */
    public void Videobkmrk(){
        preferenceManager.connectDB();
        RequestParams params=new RequestParams();
        params.put("uid",preferenceManager.getString("id"));
        params.put("vid",preferenceManager.getString("vid"));
        params.put("vdoname",preferenceManager.getString("vdoname"));
        int view=Integer.parseInt(preferenceManager.getString("views"));
        params.put("view",String.valueOf(view+1));
        params.put("icon",preferenceManager.getString("icon"));
        params.put("location",preferenceManager.getString("location"));
        preferenceManager.closeDB();
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL+bkmrkVideo, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.e("Respone",new String(response));
                try {
                    JSONObject main_obj = new JSONObject(new String(response));
                    if(main_obj.getString("success").equals("200"))
                    { Log.e("Status: ",main_obj.getString("message"));
                    }
                    else
                    {
                        bkmrk.setImageResource(R.drawable.bkmrk);
                        Toast.makeText(MainActivity.this,"Failed to add bookmark",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("Error: ",e.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MainActivity.this, "Something went wrong",Toast.LENGTH_SHORT).show();
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }

    /**
     * Removes the bookmark with only the user id and video id. On a reply other than "200" the
     * icon goes back to the bookmarked one.
     */
    public void Videormbkmrk(){
        preferenceManager.connectDB();
        RequestParams params=new RequestParams();
        params.put("uid",preferenceManager.getString("id"));
        params.put("vid",preferenceManager.getString("vid"));
        preferenceManager.closeDB();
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL+rmbkmrkVideo, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.e("Respone",new String(response));
                try {
                    JSONObject main_obj = new JSONObject(new String(response));
                    if(main_obj.getString("success").equals("200"))
                    { Log.e("Status: ",main_obj.getString("message"));
                    }
                    else
                    {
                        bkmrk.setImageResource(R.drawable.bkmrkdone);
                        Toast.makeText(MainActivity.this,"Failed to remove bookmark",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e("Error: ",e.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MainActivity.this, "Something went wrong",Toast.LENGTH_SHORT).show();
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }

    /**
     * Same code mapping as checklike: "203" marks the video as bookmarked, "201" as not
     * bookmarked, and other codes change nothing.
     */
    public void checkBookmark(){
        RequestParams params=new RequestParams();
        preferenceManager.connectDB();
        params.put("uid",preferenceManager.getString("id"));
        params.put("vid",preferenceManager.getString("vid"));
        preferenceManager.closeDB();
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL+chkBookmark, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                Log.e("Respone",new String(response));
                try {
                    JSONObject jsonObject=new JSONObject(new String(response));
                    if(jsonObject.getString("success").equals("203")) {
                        bkmrk.setImageResource(R.drawable.bkmrkdone);
                        bkmrked=true;
                    }
                    else if(jsonObject.getString("success").equals("201")) {
                        bkmrk.setImageResource(R.drawable.bkmrk);
                        bkmrked=false;
                    }

                } catch (Exception e) {
                    Log.e("Loading Failed ", "FLD:" + e.toString());
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }

    public void loadVideos(){

        // The dialog cannot be cancelled, so it blocks the screen until one of the two callbacks
        // dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The list is replaced before the request, so a tap before the reply arrives reads an
        // empty list.
        vdo_list=new ArrayList<VideoDetails>();
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL+getVideos, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                Log.e("Respone",new String(response));

                try {
                    JSONObject jsonObject=new JSONObject(new String(response));
                    // Any code other than "200" hides the list.
                    if(jsonObject.getString("success").equals("200")) {
                        lv_videos.setVisibility(View.VISIBLE);
                        JSONArray arr_videos=jsonObject.getJSONArray("video_data");
                        // An empty array leaves the list visible but with no adapter set.
                        if(arr_videos.length()!=0){
                            vdo_name=new ArrayList<>();
                            vdo_views=new ArrayList<>();
                            vdo_icons=new ArrayList<>();
                            // The loop stops at the end of the array or once ten items are taken.
                            // With 15 items, j goes from 1 to 10 while i goes from 0 to 9, and the
                            // loop ends when j reaches 11.
                            for(i=0;i<arr_videos.length() && j<=10;i++)
                            {
                                JSONObject jobj=arr_videos.getJSONObject(i);
                                // Names are trimmed for the adapter as well as for VideoDetails,
                                // while views and icons go to the adapter untrimmed.
                                vdo_name.add(jobj.getString("vdoname").trim());
                                vdo_views.add(jobj.getString("views"));
                                vdo_icons.add(jobj.getString("icon"));
                                vdoObj=new VideoDetails();
                                vdoObj.id=jobj.getString("id").trim();
                                vdoObj.vdoname=jobj.getString("vdoname").trim();
                                vdoObj.vdoviews=jobj.getString("views").trim();
                                vdoObj.vdoicon=jobj.getString("icon").trim();
                                vdoObj.vdolikes=jobj.getString("likes").trim();
                                vdoObj.vdoloc=jobj.getString("location").trim();
                                vdo_list.add(vdoObj);
                                j=j+1;
                            }
                            // CustomListAdapter gets the three parallel lists of names, views and
                            // icons in the order of vdo_list.
                            arrayAdapter=new CustomListAdapter(MainActivity.this,R.layout.recom_list,vdo_name,vdo_views,vdo_icons);
                            lv_videos.setAdapter(arrayAdapter);
                        }
                    }
                    else
                    {
                        lv_videos.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any JSON error, such as a missing key in one item, drops the whole list;
                    // items already added stay in vdo_list but no adapter is set.
                    Toast.makeText(MainActivity.this, "Loading failed",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, "Loading failed",Toast.LENGTH_SHORT).show();
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }

    /**
     * Asks the server to count a view for the given id and, on a "200" reply, opens the chosen
     * video in a new instance of this activity. The dialog is dismissed in both callbacks.
     */
    public void updateview(String id){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params=new RequestParams();
        params.put("id",id);
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL+updateViews,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                Log.e("Respone",new String(response));

                try {
                    JSONObject jsonObject=new JSONObject(new String(response));
                    if(jsonObject.getString("success").equals("200")) {
                        // The new instance runs onCreate again and reads the keys that the list
                        // click wrote just before this request.
                        Intent video=new Intent(MainActivity.this,MainActivity.class);
                        startActivity(video);
                    }
                    else if(jsonObject.getString("success").equals("202"))
                    {
                    Toast.makeText(MainActivity.this,"Select proper video",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(MainActivity.this,"Please try again.",Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(MainActivity.this,"Please try again.",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, "Loading failed",Toast.LENGTH_SHORT).show();
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }

    private void requestStoragePermission(){
        // The rationale check has an empty body, so the request below runs whether or not a
        // rationale would be shown.
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))
        {
        }
        // The request code 200 is not checked in onRequestPermissionsResult, which handles every
        // result in the same way.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                200);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults can be empty when the dialog is cancelled, and that case counts as a
        // denial.
        if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            isPermisionGranted=true;
        }
        else
        {
            isPermisionGranted=false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Android returns false here after a denial with "don't ask again", so the app's
                // system settings page is opened for the user to grant the permission.
                boolean showRationale =  shouldShowRequestPermissionRationale(permissions[0]);
                if (! showRationale) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent,200);
                }
            }
            // The toast appears on every denial, whether or not the settings page was opened.
            Toast.makeText(this,"You cannot download or share videos now!Please grant storage permission",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests lasting focus on the music stream; other apps that respect audio focus pause or
     * stop their playback.
     */
    public void stopOtherMusic(){
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        am.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The listener passed here must be the same object passed to requestAudioFocus, which the
        // field below makes sure of.
        am.abandonAudioFocus(focusChangeListener);
    }

    /**
     * Every case breaks without acting, so focus changes are received but the player is not paused
     * or ducked.
     */
    private AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    switch (focusChange) {

                        case AudioManager.AUDIOFOCUS_GAIN:
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS:

                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                    }
                }
            };
}
