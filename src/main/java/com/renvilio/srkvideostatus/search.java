/*
 * Searches videos by title text as the user types and, on a tap, records the chosen result and
 * asks updateView.php to count a view. The TextWatcher starts loadVideos whenever the trimmed text
 * reaches three characters, so every further change sends another request to searchvideo.php with
 * the text as name. Each reply is checked against the text currently in the field; only a current
 * reply builds CustomListAdapter and replaces vdo_list, keeping positions aligned with the shown
 * rows. A tap stores the entry's seven fields through SharedPreferenceManager, then updateview
 * opens MainActivity when the server answers "200".
 */
package com.renvilio.srkvideostatus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class search extends Fragment {

    ListView lv_videos;

    TextView noVideos;

    ProgressBar pbarVideo;

    SharedPreferenceManager sharedPreferenceManager;

    /**
     * Base address that searchvideo.php and updateView.php are appended to.
     */
    private static String WEBSERVICEURL = "http://www.statusvideos.example/srk/";

    /**
     * Row data for CustomListAdapter, rebuilt on each shown result; index n in each list and in
     * vdo_list names the same video.
     */
    ArrayList<String> vdo_name;

    ArrayList<String> vdo_views;

    ArrayList<String> vdo_icons;

    private static String getVideos = "searchvideo.php";

    private static String updateViews = "updateView.php";

    /**
     * Parse-loop counter kept as a field; the watcher's and click handler's i parameters shadow
     * it.
     */
    int i;

    ArrayAdapter arrayAdapter;

    /**
     * Null until the first search that returns rows; lv_videos has no adapter before then, so no
     * click can read it while null.
     */
    ArrayList<VideoDetails> vdo_list;

    VideoDetails vdoObj;

    EditText edtsearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        noVideos = (TextView) v.findViewById(R.id.txt_novideossearch);
        pbarVideo = (ProgressBar) v.findViewById(R.id.pBar_searchVideo);
        // Hidden at start; it is shown when a search starts and hidden by the reply or failure.
        pbarVideo.setVisibility(View.GONE);
        edtsearch = (EditText) v.findViewById(R.id.edt_search);
        // Every text change, typing or deleting, reruns the check below, so each change at or past
        // three characters sends a new request.
        edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Search only once at least three characters are entered
                if (!charSequence.equals("")) {
                    // Length counts after trim: "ab " trims to "ab" (2) and sends nothing, while
                    // "abc" sends name=abc and a fourth letter sends name=abcd.
                    if (edtsearch.getText().toString().trim().length() >= 3) {
                        pbarVideo.setVisibility(View.VISIBLE);
                        loadVideos(edtsearch.getText().toString().trim());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        lv_videos = (ListView) v.findViewById(R.id.lv_searchvideos);
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());
        // Example: if the shown search returned four rows, tapping the third gives i = 2 and reads
        // that search's third entry via vdo_list.
        lv_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // All seven writes sit between connectDB and closeDB and finish before updateview
                // starts its request.
                sharedPreferenceManager.connectDB();
                // vdo_list is only replaced together with the adapter, so the tapped position is
                // the row shown.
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
     * Sends one search for name with a 100 second timeout; the reply runs later on the callbacks,
     * which compare name with the field before touching the list.
     */
    public void loadVideos(final String name) {
        pbarVideo.setVisibility(View.VISIBLE);

        RequestParams data = new RequestParams();
        // add appends a name parameter, sent in the query string of this GET.
        data.add("name", name);

        // Each search fills its own list, which replaces vdo_list only when its rows are shown.
        final ArrayList<VideoDetails> found = new ArrayList<VideoDetails>();

        AsyncHttpClient client = new AsyncHttpClient();
        // 100000 milliseconds, that is 100 seconds.
        client.setTimeout(100000);
        // Overlapping searches are not cancelled; a reply to any text but the one now entered is
        // dropped, so a slower, older reply cannot overwrite the newer results.
        client.get(WEBSERVICEURL + getVideos, data, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The bar is hidden before the staleness check, so a dropped reply hides it too.
                pbarVideo.setVisibility(View.GONE);
                Log.e("Respone", new String(response));
                // Example: a request for "abc" is still open when "d" is typed; its reply meets
                // "abcd" in the field and returns here, while trailing spaces do not count, since
                // the field text is trimmed as the name was.
                if (!name.equals(edtsearch.getText().toString().trim())) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    // Compared as a string; a missing success key or malformed JSON throws into
                    // the catch.
                    if (jsonObject.getString("success").equals("200")) {
                        lv_videos.setVisibility(View.VISIBLE);
                        noVideos.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("video_data");
                        // An empty result with status 200 shows the empty text too.
                        if (jsonArray.length() != 0) {
                            // Fresh lists each time, so rows from an earlier search never mix into
                            // this one.
                            vdo_name = new ArrayList<>();
                            vdo_views = new ArrayList<>();
                            vdo_icons = new ArrayList<>();
                            // The adapter lists and this search's list are filled together, so
                            // positions stay aligned for the click handler.
                            for (i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);
                                vdo_name.add(jobj.getString("vdoname").trim());
                                // Views and icon reach the adapter untrimmed; the VideoDetails
                                // copies are trimmed.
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
                                // A missing key in any entry throws; the catch then keeps the old
                                // adapter and vdo_list, and says loading failed.
                                found.add(vdoObj);
                            }
                            vdo_list = found;
                            arrayAdapter = new CustomListAdapter(getActivity(), R.layout.custom_list,
                                    vdo_name, vdo_views, vdo_icons);
                            lv_videos.setAdapter(arrayAdapter);
                        } else {
                            lv_videos.setVisibility(View.GONE);
                            noVideos.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A status other than "200" shows the empty text; a parse failure
                        // leaves the views as they were.
                        lv_videos.setVisibility(View.GONE);
                        noVideos.setVisibility(View.VISIBLE);
                    }


                } catch (Exception e) {
                    // getActivity is null once the fragment is detached, so a late reply skips the
                    // toast.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Connection errors and error status codes land here; unlike onSuccess, there is
                // no check against the current text, so a failed older request still shows the
                // toast.
                pbarVideo.setVisibility(View.GONE);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_SHORT).show();
                }
                Log.e("Loading Failed ", "FLD:" + error.toString());

            }
        });


    }

    /**
     * Records the view for the tapped id behind a non-cancellable dialog, separate from the inline
     * search bar; "200" opens MainActivity, "202" shows "Select proper video", anything else asks
     * to try again.
     */
    public void updateview(String id) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestParams data = new RequestParams();
        // put sends id in the query string; only this one parameter is sent.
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

                        // The Intent carries no extras; the selection lives only in the values the
                        // click handler stored.
                        Intent video = new Intent(getActivity(), MainActivity.class);
                        startActivity(video);
                    } else if (jsonObject.getString("success").equals("202")) {
                        Toast.makeText(getActivity(), "Select proper video", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Please try again.", Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    // Non-JSON bodies or a missing success key end here with the retry toast.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Dismissed before the toast so the dialog does not outlive a failed request.
                progressDialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_SHORT).show();
                }
                Log.e("Loading Failed ", "FLD:" + error.toString());

            }
        });
    }
}
