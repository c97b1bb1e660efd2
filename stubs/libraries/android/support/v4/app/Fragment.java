// Stand-in for the Android support library's Fragment (support-v4), which no reachable registry
// serves: the platform Fragment does the work, hosted through Activity.getFragmentManager().
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
