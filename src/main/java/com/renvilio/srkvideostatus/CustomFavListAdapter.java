package com.renvilio.srkvideostatus;

import android.content.Context;

import java.util.ArrayList;

/** A row a saved video: its icon and its name. */
public class CustomFavListAdapter extends CustomListAdapter {

    public CustomFavListAdapter(Context context, int rowLayout, ArrayList<String> vdo_name,
                                ArrayList<String> vdo_icons) {
        // Passes no views list, so CustomListAdapter never sets the views text on these rows.
        super(context, rowLayout, vdo_name, null, vdo_icons);
    }
}
