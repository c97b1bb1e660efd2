/*
 * Shows the full video list fetched from loadVideos.php and, on a tap, records the chosen video
 * and asks updateView.php to count a view. onCreateView binds the views, then starts loadVideos,
 * whose reply fills three parallel string lists for CustomListAdapter and vdo_list of VideoDetails
 * in the same order. The click handler depends on that order: the row position indexes vdo_list,
 * its fields go to SharedPreferenceManager, and only then does updateview send the id. A "200"
 * reply from updateView.php opens MainActivity; any other reply shows a toast.
 */
package com.renvilio.srkvideostatus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class homefrag extends Fragment {

    TextView noVideos;

    SharedPreferenceManager sharedPreferenceManager;

    /**
     * Base address for both endpoints; loadVideos appends getVideos and updateview appends
     * updateViews.
     */
    private static String WEBSERVICEURL = "http://www.statusvideos.example/srk/";

    /**
     * Titles, view counts and icon values for CustomListAdapter, filled row by row in the same
     * loop, so index n in each list refers to the same video.
     */
    ArrayList<String> vdo_name;

    ArrayList<String> vdo_views;

    ArrayList<String> vdo_icons;

    private static String getVideos = "loadVideos.php";

    private static String updateViews = "updateView.php";

    /**
     * Loop counter for the parse loop, kept as a field; the click handler's parameter i shadows
     * it.
     */
    int i;

    ArrayAdapter arrayAdapter;

    /**
     * One VideoDetails per row in adapter order, so a tapped position reads the matching entry;
     * loadVideos replaces it with an empty list before each request.
     */
    ArrayList<VideoDetails> vdo_list;

    VideoDetails vdoObj;

    ListView lv_videos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_homefrag, container, false);
        noVideos = (TextView) v.findViewById(R.id.txt_novideoshome);
        lv_videos = (ListView) v.findViewById(R.id.lv_videos);
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        loadVideos();
        // Example: with three rows, a tap on the second gives i = 1, so vdo_list.get(1) supplies
        // every value stored below.
        lv_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               stopMusic();
                // All seven writes happen between connectDB and closeDB, and finish before
                // updateview starts its request.
                sharedPreferenceManager.connectDB();
                sharedPreferenceManager.setString("vid", vdo_list.get(i).id);
                sharedPreferenceManager.setString("vdoname", vdo_list.get(i).vdoname);
                sharedPreferenceManager.setString("views", vdo_list.get(i).vdoviews);
                sharedPreferenceManager.setString("likes", vdo_list.get(i).vdolikes);
                sharedPreferenceManager.setString("size", vdo_list.get(i).vdosize);
                sharedPreferenceManager.setString("icon", vdo_list.get(i).vdoicon);
                sharedPreferenceManager.setString("location", vdo_list.get(i).vdoloc);
                sharedPreferenceManager.closeDB();

                updateview(vdo_list.get(i).id);
            }
        });
        return v;
    }



    /**
     * Shows a dialog with cancel disabled, so it stays up until onSuccess or onFailure dismisses
     * it, then fetches the list asynchronously; the callbacks run after this method has returned.
     */
    public void loadVideos() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        vdo_list = new ArrayList<VideoDetails>();

        AsyncHttpClient client = new AsyncHttpClient();
        // The library counts milliseconds, so 100000 gives a 100 second timeout.
        client.setTimeout(100000);
        client.get(WEBSERVICEURL + getVideos, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                Log.e("Respone", new String(response));
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // The status is read as a string and must equal "200"; a missing success key
                    // throws into the catch, which shows a toast.
                    if (jsonObject.getString("success").equals("200")) {
                        lv_videos.setVisibility(View.VISIBLE);
                        noVideos.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("video_data");
                        // An empty array builds no adapter, so the list keeps what it showed
                        // before; noVideos appears only for a status other than 200.
                        if (jsonArray.length() != 0) {
                            vdo_name = new ArrayList<>();
                            vdo_views = new ArrayList<>();
                            vdo_icons = new ArrayList<>();
                            for (i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);
                                vdo_name.add(jobj.getString("vdoname").trim());
                                // The adapter gets views and icon as sent, untrimmed, while the
                                // VideoDetails copies below are trimmed.
                                vdo_views.add(jobj.getString("views"));
                                vdo_icons.add(jobj.getString("icon"));

                                vdoObj = new VideoDetails();
                                vdoObj.id = jobj.getString("id").trim();
                                vdoObj.vdoname = jobj.getString("vdoname").trim();
                                vdoObj.vdoviews = jobj.getString("views").trim();
                                vdoObj.vdoicon = jobj.getString("icon").trim();
                                vdoObj.vdolikes = jobj.getString("likes").trim();
                                vdoObj.vdosize = jobj.getString("size").trim();
                                vdoObj.vdoloc = jobj.getString("location").trim();
                                vdo_list.add(vdoObj);
                            }
                            // The adapter is built only after the whole array is parsed, so a
                            // throw on any row leaves lv_videos without a new adapter.
                            arrayAdapter = new CustomListAdapter(getActivity(), R.layout.custom_list,
                                    vdo_name, vdo_views, vdo_icons);
                            lv_videos.setAdapter(arrayAdapter);
                        }
                    } else {

                        lv_videos.setVisibility(View.GONE);
                        noVideos.setVisibility(View.VISIBLE);
                    }


                } catch (Exception e) {
                    // getActivity is null once the fragment is detached, so a reply that arrives
                    // after that skips the toast.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Connection errors and error status codes land here; the dialog is dismissed
                // first so it does not stay up after a failed request.
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_SHORT).show();
                }
                Log.e("Loading Failed ", "FLD:" + error.toString());

            }
        });


    }

    /**
     * Sends the tapped id to updateView.php behind a non-cancellable dialog and acts on the
     * reply's status: "200" opens MainActivity, "202" and any other value show a toast.
     */
    public void updateview(String id) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestParams data = new RequestParams();
        data.put("id", id);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL + updateViews, data, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                Log.e("Respone", new String(response));
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    if (jsonObject.getString("success").equals("200")) {

                        // No extras go on the Intent; the selection exists only in the values the
                        // click handler stored.
                        Intent video = new Intent(getActivity(), MainActivity.class);
                        startActivity(video);
                    } else if (jsonObject.getString("success").equals("202")) {
                        Toast.makeText(getActivity(), "Select proper video", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Please try again.", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_SHORT).show();
                }
                Log.e("Loading Failed ", "FLD:" + error.toString());

            }
        });
    }


    public void stopMusic() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isMusicActive()) {
        }
    }
}
