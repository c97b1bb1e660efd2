package com.renvilio.srkvideostatus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here: the web-service stand-in, then Home launched as the launcher does, its
 * texts printed and its picture written to target/home.png once the home list has loaded.
 * Run with: mvn -q test -Dtest=LaunchHome
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchHome extends AppTestSupport {

    @Test
    public void launch() throws Exception {
        Home home = home();
        awaitRows(home, R.id.lv_videos);
        // Ten rounds of 300 ms for answers plus 100 ms of looper time, so icons arrive and fade in
        // before drawing.
        for (int i = 0; i < 10; i++) {
            settle();
            // lets the icons' fade-in run on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View screen = home.getWindow().getDecorView();
        print(screen);
        // Sized to the decor view as laid out; NATIVE graphics mode makes the drawing produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/home.png");
    }

    private static void print(View view) {
        // Invisible and gone views and their children are skipped, so the printout holds only what
        // is shown.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
