// Stand-in for the Android support library's AppCompatActivity (appcompat-v7), which no reachable
// registry serves: the platform Activity does the work.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
