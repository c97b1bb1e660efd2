/*
 * Shows the user's bookmarked videos from a web service and, when one is tapped, opens it after
 * two more requests. onCreateView binds the views and calls loadVideos, which reads the stored
 * user "id", requests the bookmark list and fills vdo_list in the same order as the adapter rows,
 * so a tapped position maps straight to its entry. A tap writes that video's id, name, icon and
 * location into SharedPreferenceManager. vidDetails then stores views, likes and size there too
 * and calls updateview, whose "200" reply starts MainActivity. Each request shows a non-cancelable
 * progress dialog that both of its callbacks dismiss, and the store is opened with connectDB and
 * closed with closeDB around each batch of reads or writes.
 */
package com.renvilio.srkvideostatus;

import android.app.ProgressDialog;
import android.content.Intent;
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

public class bookmarks extends Fragment {
    /**
     * Base address for the three endpoint names below; each request appends one of them to it.
     */
    private static String WEBSERVICEURL = "http://www.videoapp.example/srk/";
    private static String getBkmrkVideos = "mybkmrk.php";
    private static String getVideoDetails = "vidDetail.php";
    private static String updateViews = "updateView.php";
    ArrayAdapter arrayAdapter;
    VideoDetails vdoObj;
    /**
     * vdo_name and vdo_icons are rebuilt for each non-empty reply and handed to
     * CustomFavListAdapter as its row names and icons.
     */
    ArrayList<String> vdo_name, vdo_views, vdo_icons;
    /**
     * One VideoDetails per list row, at the same index as the row, so the click handler can look
     * up the tapped video by position.
     */
    ArrayList<VideoDetails> vdo_list;
    ListView lv_videos;
    TextView noVideos;
    SharedPreferenceManager sharedPreferenceManager;
    /**
     * Loop index kept as a field, so the loops in loadVideos and vidDetails share it.
     */
    int i;

    public bookmarks() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        noVideos = (TextView) v.findViewById(R.id.txt_novideosbkmrk);
        lv_videos = (ListView) v.findViewById(R.id.lv_bkmrkvideos);
        // The store must exist before loadVideos runs, because loadVideos reads the user id from
        // it.
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        loadVideos();
        lv_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen video's fields are saved before vidDetails runs, because vidDetails
                // later reads "vid" back from the store instead of using its own argument.
                sharedPreferenceManager.connectDB();
                sharedPreferenceManager.setString("vid", vdo_list.get(i).id);
                sharedPreferenceManager.setString("vdoname", vdo_list.get(i).vdoname);
                sharedPreferenceManager.setString("icon", vdo_list.get(i).vdoicon);
                sharedPreferenceManager.setString("location", vdo_list.get(i).vdoloc);
                sharedPreferenceManager.closeDB();
                vidDetails(vdo_list.get(i).id);
            }
        });

        return v;
    }
    public void loadVideos() {

        // Non-cancelable, so the screen stays blocked until the list arrives or the request fails;
        // both callbacks dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        sharedPreferenceManager.connectDB();
        params.add("id", sharedPreferenceManager.getString("id"));
        sharedPreferenceManager.closeDB();
        // Reset before each request so a reload starts from an empty list instead of appending to
        // the old rows.
        vdo_list = new ArrayList<VideoDetails>();
        AsyncHttpClient client = new AsyncHttpClient();
        // AsyncHttpClient takes the timeout in milliseconds, so 100000 gives 100 seconds.
        client.setTimeout(100000);
        client.get(WEBSERVICEURL + getBkmrkVideos, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                Log.e("Respone", new String(response));
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // The outcome is read from a "success" string in the JSON body, not from the
                    // HTTP status code; any value other than "200" shows the empty-state text.
                    if (jsonObject.getString("success").equals("200")) {
                            lv_videos.setVisibility(View.VISIBLE);
                            noVideos.setVisibility(View.GONE);
                            JSONArray jsonArray = jsonObject.getJSONArray("video_data");
                            // A "200" reply with an empty video_data array still ends on the
                            // empty-state text.
                            if (jsonArray.length() != 0) {
                                vdo_name = new ArrayList<String>();
                                vdo_views = new ArrayList<String>();
                                vdo_icons = new ArrayList<String>();
                                for (i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jobj = jsonArray.getJSONObject(i);
                                    // The adapter's icon list takes the raw icon value while
                                    // vdoObj.vdoicon is trimmed, so the two can differ by
                                    // surrounding spaces.
                                    vdo_name.add(jobj.getString("vdoname").trim());
                                    vdo_icons.add(jobj.getString("icon"));
                                    vdoObj = new VideoDetails();
                                    vdoObj.id = jobj.getString("id").trim();
                                    vdoObj.vdoname = jobj.getString("vdoname").trim();
                                    vdoObj.vdoicon = jobj.getString("icon").trim();
                                    vdoObj.vdoloc = jobj.getString("location").trim();
                                    vdo_list.add(vdoObj);
                                }
                                // The adapter is built only after the whole array is parsed; if an
                                // entry lacks a key, getString throws, the catch below ends the
                                // handler and no new adapter is set.
                                arrayAdapter = new CustomFavListAdapter(getActivity(), R.layout.customfav_list, vdo_name, vdo_icons);
                                lv_videos.setAdapter(arrayAdapter);
                            } else {
                                lv_videos.setVisibility(View.GONE);
                                noVideos.setVisibility(View.VISIBLE);
                            }
                    } else {
                        lv_videos.setVisibility(View.GONE);
                        noVideos.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                progressDialog.dismiss();
                // getActivity returns null once the fragment is detached, so the toast is skipped
                // then, while the log line still runs.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_SHORT).show();
                }
                Log.e("Loading Failed ", "FLD:" + error.toString());
            }
        });
    }


    /**
     * Asks the server to record a view for id; "200" opens MainActivity, "202" and any other code
     * only show a toast.
     */
    public void updateview(final String id) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        // Unlike the other two requests, this one adds its id with put rather than add.
        params.put("id", id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL + updateViews, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                Log.e("Respone", new String(response));
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    if (jsonObject.getString("success").equals("200")) {
                        // The next screen opens only after the server has confirmed the view
                        // update.
                        Intent video = new Intent(getActivity(), MainActivity.class);
                        startActivity(video);
                    } else if (jsonObject.getString("success").equals("202")) {
                        Toast.makeText(getActivity(), "Select proper video", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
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

    /**
     * Fetches views, likes and size for the video and stores them, then chains into updateview, so
     * a tap issues two requests in sequence.
     */
    public void vidDetails(String id) {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading song...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.add("id", id);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL + getVideoDetails, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                Log.e("Response Details", new String(response));

                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // A reply other than "200", or an empty video_data array, ends the handler
                    // with no toast and no navigation.
                    if (jsonObject.getString("success").equals("200")) {
                        lv_videos.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jsonObject.getJSONArray("video_data");
                        if (jsonArray.length() != 0) {
                            // updateview is called once per entry, so a reply with two entries
                            // sends two view updates and can start MainActivity twice.
                            for (i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);
                                // The store is opened on each pass and closed after updateview is
                                // queued; because updateview is asynchronous, this close happens
                                // before its reply arrives.
                                sharedPreferenceManager.connectDB();
                                sharedPreferenceManager.setString("views", jobj.getString("views").trim());
                                sharedPreferenceManager.setString("likes", jobj.getString("likes").trim());
                                sharedPreferenceManager.setString("size", jobj.getString("size").trim());

                                // Reads back the "vid" saved by the click handler, which equals
                                // the id passed to this method on that path.
                                updateview(sharedPreferenceManager.getString("vid"));
                                sharedPreferenceManager.closeDB();
                            }
                        }
                    }
                } catch (Exception e) {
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
}
