// Stand-in for the Android support library's CardView (cardview-v7), which no reachable registry
// serves: a plain FrameLayout holds the card's views.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
