/*
 * Starts MainTabActivity from a launcher intent under Robolectric's native graphics mode and
 * prints the application and activity class names. It then walks the decor view tree, printing the
 * non-empty text of each TextView that is visible along with its ancestors. Finally it draws the
 * decor view into a bitmap and writes it as a PNG under target.
 */
package com.elmeno.ncomgateway;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmeno.ncomgateway.feature.main.view.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Run by {@link StartApp}: opens the launcher as the host does, prints what it shows, takes a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start, resume and making it visible, so the
        // decor view is laid out and has the non-zero size that createBitmap needs.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("[start] " + activity.getApplication().getClass().getName() + " -> "
                + activity.getClass().getSimpleName());
        printTexts(root);
        // ARGB_8888 keeps full colour and alpha for the PNG, which compress writes lossless
        // whatever the quality argument.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-main.png");
        // mkdirs creates target when it is missing, because the FileOutputStream would fail
        // otherwise.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }

    static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so text inside a
        // hidden container is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[start]   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in child order, so the printed lines follow the
            // layout's nesting.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
