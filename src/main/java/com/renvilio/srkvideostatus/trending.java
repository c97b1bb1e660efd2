/*
 * Shows a list of trending videos fetched from a web service and, when one is tapped, saves its
 * details and reports a view before opening MainActivity. onCreateView binds the views and calls
 * loadVideos. loadVideos fills vdo_list together with three parallel string lists that feed
 * CustomListAdapter. The click listener reads vdo_list by row position, so adapter rows and list
 * entries must stay aligned index for index. updateview sends the tapped id and opens MainActivity
 * only when the reply's success code is "200".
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

public class trending extends Fragment {
    /**
     * Each request URL is this base followed by one of the two endpoint names below.
     */
    private static String WEBSERVICEURL = "http://www.videohost.example/srk/";
    private static String getTrending = "trending.php";
    private static String updateViews = "updateView.php";
    /**
     * vdo_name and vdo_views are filled in the same loop and order as vdo_list and vdo_icons, so
     * index n in each refers to the same video.
     */
    ArrayList<String> vdo_name,vdo_views;
    ArrayList<VideoDetails> vdo_list;
    ListView lv_videos;
    ArrayAdapter arrayAdapter;
    SharedPreferenceManager sharedPreferenceManager;
    /**
     * Loop counter for loadVideos; the onItemClick parameter named i shadows it inside the
     * listener.
     */
    int i;
    /**
     * A new VideoDetails is assigned on every loop pass, so each vdo_list entry is a separate
     * object even though this field is reused.
     */
    VideoDetails vdoObj;
    TextView noVideos;
    ArrayList<String> vdo_icons;

    public trending() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_trending, container, false);
        lv_videos = (ListView) v.findViewById(R.id.lv_trendingvideos);
        noVideos = (TextView) v.findViewById(R.id.txt_novideostrend);
        sharedPreferenceManager = new SharedPreferenceManager(getActivity());

        // The request is asynchronous, so the list is filled only when onSuccess runs, after this
        // method has returned.
        loadVideos();
        lv_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Every field of the tapped VideoDetails is written under its own key between
                // connectDB and closeDB, so anything reading these keys later sees the tapped row.
                sharedPreferenceManager.connectDB();
                sharedPreferenceManager.setString("vid",vdo_list.get(i).id);
                sharedPreferenceManager.setString("vdoname",vdo_list.get(i).vdoname);
                sharedPreferenceManager.setString("views",vdo_list.get(i).vdoviews);
                sharedPreferenceManager.setString("likes",vdo_list.get(i).vdolikes);
                sharedPreferenceManager.setString("size",vdo_list.get(i).vdosize);
                sharedPreferenceManager.setString("icon",vdo_list.get(i).vdoicon);
                sharedPreferenceManager.setString("location",vdo_list.get(i).vdoloc);
                sharedPreferenceManager.closeDB();
                // The view report runs after the details are stored; MainActivity is opened only
                // from its success callback.
                updateview(vdo_list.get(i).id);
            }
        });
        return v;
    }

    public void loadVideos(){

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        // Not cancelable, so the screen stays blocked until one of the callbacks dismisses it.
        progressDialog.show();

        // Replaced on each call so a reload does not append to entries from an earlier response.
        vdo_list = new ArrayList<>();

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds: 100000 ms is 100 seconds.
        client.setTimeout(100000);
        client.get(WEBSERVICEURL + getTrending, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                // Dismissed before parsing so the dialog closes even if the JSON handling throws.
                progressDialog.dismiss();
                Log.e("Respone", new String(response));
                String successcode;


                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    successcode = jsonObject.getString("success");
                    // The code is compared as text: only "200" shows the list; any other value
                    // hides it and shows the no-videos message.
                    if (successcode.equals("200")) {
                        lv_videos.setVisibility(View.VISIBLE);
                        noVideos.setVisibility(View.GONE);
                        JSONArray jsonArray = jsonObject.getJSONArray("video_data");

                        // An empty video_data array leaves the list visible with its current
                        // adapter unchanged.
                        if (jsonArray.length() != 0) {
                            vdo_name = new ArrayList<String>();
                            vdo_views = new ArrayList<String>();
                            vdo_icons = new ArrayList<>();
                            for (i = 0; i < jsonArray.length(); i++) {
                                JSONObject jobj = jsonArray.getJSONObject(i);

                                // The name is trimmed here, but views and icon are added as
                                // received, while the VideoDetails copies below are all trimmed.
                                vdo_name.add(jobj.getString("vdoname").trim());
                                vdo_views.add(jobj.getString("views"));
                                vdo_icons.add(jobj.getString("icon"));

                                vdoObj = new VideoDetails();
                                // getString throws if a key is missing, which ends the loop and
                                // jumps to the catch; rows already added stay in vdo_list, but no
                                // adapter is set.
                                vdoObj.id = jobj.getString("id").trim();
                                vdoObj.vdoname = jobj.getString("vdoname").trim();
                                vdoObj.vdoviews = jobj.getString("views").trim();
                                vdoObj.vdoicon = jobj.getString("icon").trim();
                                vdoObj.vdolikes = jobj.getString("likes").trim();
                                vdoObj.vdosize = jobj.getString("size").trim();
                                vdoObj.vdoloc = jobj.getString("location").trim();
                                vdo_list.add(vdoObj);

                            }
                            // The adapter receives the three parallel lists, so row n displays
                            // vdo_name, vdo_views and vdo_icons at n, matching vdo_list.get(n).
                            arrayAdapter = new CustomListAdapter(getActivity(), R.layout.custom_list, vdo_name, vdo_views,vdo_icons);
                            lv_videos.setAdapter(arrayAdapter);
                        }
                    } else {
                        lv_videos.setVisibility(View.GONE);
                        noVideos.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // getActivity returns null once the fragment is detached, so the Toast is
                    // shown only while it is attached.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Loading failed", Toast.LENGTH_SHORT).show();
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

    public void updateview(String id){

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestParams params= new RequestParams();
        // The id travels as a query parameter because the request is a GET.
        params.put("id",id);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(100000);
        client.get(WEBSERVICEURL + updateViews, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressDialog.dismiss();
                Log.e("Respone", new String(response));
                String successcode;
                try {
                    JSONObject jsonObject = new JSONObject(new String(response));
                    successcode = jsonObject.getString("success");
                    // Three outcomes: "200" opens MainActivity, "202" asks for a proper video, and
                    // any other code asks to try again.
                    if(successcode.equals("200")){
                        Intent video = new Intent(getActivity(),MainActivity.class);
                        startActivity(video);
                    }else if(successcode.equals("202")){
                        Toast.makeText(getActivity(), "Select proper video", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), "Please try again.", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // A malformed reply, such as one without a success key, ends here with the
                    // same retry message.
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

}
