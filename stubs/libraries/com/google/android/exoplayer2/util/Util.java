// Stand-in for ExoPlayer 2, which no reachable registry serves: a plain player that keeps what the
// app gives it and renders nothing.
package com.google.android.exoplayer2.util;

import android.os.Build;

public class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;
}
