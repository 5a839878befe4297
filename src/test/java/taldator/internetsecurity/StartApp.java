/*
 * Renders MainActivity in Robolectric with native graphics, after resetting singletons and letting
 * queued work settle. It then prints the text of every visible TextView, walking the view tree
 * depth-first, and saves the drawn decor view as a PNG.
 */
package taldator.internetsecurity;

import android.app.Activity;
import android.graphics.*;
import android.view.*;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: opens MainActivity, prints the texts on screen, writes target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.reset();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work queued by setup first, so texts and the drawing see the views after that
        // work has filled them.
        TestSupport.settle();
        View root = activity.getWindow().getDecorView();
        texts(root).forEach(System.out::println);
        // The bitmap takes the decor view's size as laid out by setup; drawing into a Canvas gives
        // real pixels here only because the class runs in NATIVE graphics mode.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the TextViews shown on screen under the view. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or fully clipped view skips its whole subtree: isShown also checks ancestors'
        // visibility, and getGlobalVisibleRect is false when no part of the view is on screen.
        if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            // The instanceof test sits in the loop condition, so a view that is not a ViewGroup
            // runs zero iterations.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
