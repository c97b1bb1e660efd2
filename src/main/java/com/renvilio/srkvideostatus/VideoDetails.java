package com.renvilio.srkvideostatus;

/** One video of a list, as the web service describes it. */
public class VideoDetails {
    /**
     * Every field is a string as received, views, likes and size included.
     */
    String id;
    String vdoname;
    String vdoviews;
    String vdoicon;
    String vdolikes;
    String vdosize;
    String vdoloc;
}
