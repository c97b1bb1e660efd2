// Stand-in for ExoPlayer 2, which no reachable registry serves: a plain player that keeps what the
// app gives it and renders nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory {

    public DefaultHttpDataSourceFactory(String userAgent) {
    }
}
