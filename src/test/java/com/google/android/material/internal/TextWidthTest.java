/*
 * Robolectric tests that drive f through its public setters and through a font callback read by
 * reflection. They assert the width f returns against its paint's own measurement, when that
 * returned width is expected to change, and how many calls the Listener records. JUnit builds a
 * new instance for each test method, so every test starts with a new Listener and a new f, and
 * both counters start at zero.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;
import com.ixratra.gunsounds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TextWidthTest {
    /**
     * Counts each callback so the tests can assert exact numbers. getState hands out a fixed
     * enabled-state array that the appearance test then expects to find on the paint.
     */
    static class Listener implements f.TextDrawableDelegate {
        int changes, stateChanges;
        final int[] state = {android.R.attr.state_enabled};

        public void onTextSizeChange() {
            changes++;
        }

        public int[] getState() {
            return state;
        }

        public boolean onStateChange(int[] state) {
            stateChanges++;
            return false;
        }
    }

    final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    final Listener listener = new Listener();
    final f helper = new f(listener);

    @Test
    public void measuresWithItsPaintAndKeepsTheWidthUntilMarkedDirty() {
        // The second call, with a longer text, is expected to return the first width unchanged.
        // Only after the dirty flag is set does the longer text give a larger width.
        float width = helper.getTextWidth("abc");
        assertEquals(helper.getTextPaint().measureText("abc"), width, 0);
        assertEquals(width, helper.getTextWidth("a much longer text"), 0);
        helper.setTextWidthDirty(true);
        assertTrue(helper.getTextWidth("a much longer text") > width);
    }

    @Test
    public void aNewAppearanceUpdatesThePaintAndTellsTheListenerAlsoWhenCleared() {
        TextAppearance large = new TextAppearance(context, R.style.TextAppearance_AppCompat_Display1);
        // Measuring before the appearance changes means a width already exists, so the later
        // abcdef check shows that the new paint is measured rather than the earlier value being
        // returned.
        helper.getTextWidth("abc");
        helper.setTextAppearance(large, context);
        assertSame(large, helper.getTextAppearance());
        assertEquals(large.getTextSize(), helper.getTextPaint().getTextSize(), 0);
        assertArrayEquals(listener.state, helper.getTextPaint().drawableState);
        assertEquals(1, listener.changes);
        assertEquals(1, listener.stateChanges);
        assertEquals(helper.getTextPaint().measureText("abcdef"), helper.getTextWidth("abcdef"), 0);

        // Setting the same appearance again is expected to send no notification. Clearing it with
        // null counts as a change and notifies both callbacks once more.
        helper.setTextAppearance(large, context);
        assertEquals(1, listener.changes);
        helper.setTextAppearance(null, context);
        assertNull(helper.getTextAppearance());
        assertEquals(2, listener.changes);
        assertEquals(2, listener.stateChanges);
    }

    @Test
    public void onlyLateFontResultsMarkTheWidthDirtyAndTellTheListener() {
        // The callback is private, so it is fetched by field name. Renaming that field breaks this
        // test when it runs, not when it compiles.
        TextAppearanceFontCallback fonts = ReflectionHelpers.getField(helper, "fontCallback");
        float width = helper.getTextWidth("abc");
        // With true as the second argument, the test expects no notification and the old width to
        // stay. False gives one notification and a fresh width, and a failed retrieval also
        // notifies and leaves the width matching the paint.
        fonts.onFontRetrieved(Typeface.DEFAULT, true);
        assertEquals(0, listener.changes);
        assertEquals(width, helper.getTextWidth("a much longer text"), 0);

        fonts.onFontRetrieved(Typeface.DEFAULT, false);
        assertEquals(1, listener.changes);
        assertTrue(helper.getTextWidth("a much longer text") > width);

        fonts.onFontRetrievalFailed(1);
        assertEquals(2, listener.changes);
        assertEquals(helper.getTextPaint().measureText("abc"), helper.getTextWidth("abc"), 0);
    }
}
