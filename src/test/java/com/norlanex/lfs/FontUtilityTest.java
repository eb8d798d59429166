/*
 * Checks FontUtility.MeasureText, which packs a width into the upper 16 bits and a height into the
 * lower 16. Each expected size is built from single lines measured under Robolectric's native
 * graphics.
 */
package com.norlanex.lfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontUtilityTest {
    /**
     * Every case uses the sans-serif family at size 20, so only the text and the limits vary.
     */
    private static int measure(String text, int width, int height) {
        return FontUtility.MeasureText(text, "sans-serif", 20, width, height);
    }

    @Test
    public void sizeComesFromTheTextsLinesAndWrapping() throws Exception {
        int hello = measure("Hello", 0, 0);
        int lineHeight = hello & 0xFFFF;
        int helloWidth = hello >>> 16;
        int helloWorldWidth = measure("Hello world", 0, 0) >>> 16;
        assertTrue(lineHeight > 0 && helloWidth > 0 && helloWorldWidth > helloWidth);

        // For two lines the width is the wider line's and the height is twice one line, giving
        // helloWorldWidth in the top half and 2 * lineHeight in the bottom.
        assertEquals((helloWorldWidth << 16) | (2 * lineHeight), measure("Hello\nHello world", 0, 0));
        // Empty text measures the same as a single space.
        assertEquals(measure(" ", 0, 0), measure("", 0, 0));
        // A leading empty line measures as tall as a line holding a space.
        assertEquals(measure(" \nHello", 0, 0), measure("\nHello", 0, 0));
        // A height limit without a width stops counting lines.
        assertEquals((helloWidth << 16) | (2 * lineHeight), measure("Hello\nHello\nHello", 0, 2 * lineHeight + 1));
        // Wrapped at the last space: the wrapped line adds rows and fills the given width.
        assertEquals(((helloWidth + 2) << 16) | (3 * lineHeight), measure("Hello Hello\nHello", helloWidth + 2, 0));
        // A width narrower than one character still ends.
        FutureTask<Integer> narrow = new FutureTask<Integer>(new Callable<Integer>() {
            @Override
            public Integer call() {
                return measure("Hello", 1, 0);
            }
        });
        // The narrow case runs on a daemon thread with a timeout, so a measurement that never
        // returns fails the test after 20 seconds instead of hanging the run.
        Thread thread = new Thread(narrow);
        thread.setDaemon(true);
        thread.start();
        // The reported width equals the given limit of 1.
        assertEquals(1, narrow.get(20, TimeUnit.SECONDS) >>> 16);
        // When the limit is wider than the text, the text's own width is reported, on one line.
        assertEquals((helloWorldWidth << 16) | lineHeight, measure("Hello world", helloWorldWidth + 10, 0));
    }
}
