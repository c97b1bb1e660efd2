/*
 * Builds each list row from three parallel lists indexed by position. The name list also backs the
 * ArrayAdapter's count, the views list is optional, and the icon paths are loaded by Picasso,
 * which shows a placeholder until the image arrives. A row view handed back by the list is reused
 * instead of being inflated again.
 */
package com.renvilio.srkvideostatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/** A row a video: its icon, loaded from the web service, its name and, where given, its views. */
public class CustomListAdapter extends ArrayAdapter<String> {
    /**
     * Each entry of vdo_icons is trimmed and appended to this base, so every icon path must be
     * relative to it.
     */
    private static String MEDIAURL = "http://www.statusvideos.example/";
    private final Context context;
    private final int rowLayout;
    private final ArrayList<String> vdo_name, vdo_views, vdo_icons;

    public CustomListAdapter(Context context, int rowLayout, ArrayList<String> vdo_name,
                             ArrayList<String> vdo_views, ArrayList<String> vdo_icons) {
        // Only vdo_name goes to the ArrayAdapter, so getCount follows its size; vdo_views, when
        // given, and vdo_icons need at least as many entries for get to succeed at every position.
        super(context, rowLayout, vdo_name);
        this.context = context;
        this.rowLayout = rowLayout;
        this.vdo_name = vdo_name;
        this.vdo_views = vdo_views;
        this.vdo_icons = vdo_icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
        }
        ((TextView) row.findViewById(R.id.txt_vdoname)).setText(vdo_name.get(position));
        // CustomFavListAdapter passes a null views list, so this branch skips the views text, and
        // its row layout need not have txt_vdoviews.
        if (vdo_views != null) {
            ((TextView) row.findViewById(R.id.txt_vdoviews)).setText(vdo_views.get(position) + " views");
        }
        Picasso.with(context).load(MEDIAURL + vdo_icons.get(position).trim())
                .placeholder(R.drawable.vdoicon).into((ImageView) row.findViewById(R.id.img_vdoicon));
        return row;
    }
}
