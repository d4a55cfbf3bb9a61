/*
 * Renders a 100 by 100 red InnerRoundAngleImageView into a real bitmap and checks that pixels
 * outside the rounded corners are cleared while the rest keep the background.
 */
package com.tp.adx.sdk.ui.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InnerRoundAngleImageViewTest {

    @Test
    public void drawClearsTheCornersAndKeepsTheRest() {
        InnerRoundAngleImageView view = new InnerRoundAngleImageView(RuntimeEnvironment.getApplication());
        view.setBackgroundColor(Color.RED);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        // ARGB_8888 keeps alpha, so cleared pixels read as transparent rather than black.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        view.draw(new Canvas(bitmap));

        // At the default density of 1 the radius is 15 px: (3, 3) lies outside the arc, (50, 0) on the straight edge.
        int[][] cleared = {{0, 0}, {3, 3}, {99, 0}, {0, 99}, {97, 97}};
        for (int[] p : cleared) {
            assertEquals("(" + p[0] + ", " + p[1] + ")", Color.TRANSPARENT, bitmap.getPixel(p[0], p[1]));
        }
        // (12, 12) is about 4.2 px from the corner arc's centre (15, 15), inside the 15 px radius;
        // (3, 3) and (97, 97) are about 17 px from their centres, so they are cleared.
        int[][] kept = {{50, 50}, {50, 0}, {0, 50}, {12, 12}};
        for (int[] p : kept) {
            assertEquals("(" + p[0] + ", " + p[1] + ")", Color.RED, bitmap.getPixel(p[0], p[1]));
        }
    }
}
