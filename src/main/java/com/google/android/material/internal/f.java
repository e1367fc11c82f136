package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Keeps a TextPaint and caches the width of the last measured text; the cached value is reused
 * until textWidthDirty is set again. The listener is held only weakly.
 */
public class f {
    public interface TextDrawableDelegate {
        void onTextSizeChange();

        int[] getState();

        boolean onStateChange(int[] state);
    }

    private float textWidth;
    private TextAppearance textAppearance;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextAppearanceFontCallback fontCallback = new TextAppearanceFontCallback() {
        public void onFontRetrievalFailed(int reason) {
            f.this.textWidthDirty = true;
            TextDrawableDelegate listener = f.this.delegate.get();
            if (listener != null) {
                listener.onTextSizeChange();
            }
        }

        // Only asynchronous font results mark the width stale and notify here; setTextAppearance
        // marks it and notifies on its own after its calls.
        public void onFontRetrieved(Typeface typeface, boolean synchronous) {
            if (!synchronous) {
                f.this.textWidthDirty = true;
                TextDrawableDelegate listener = f.this.delegate.get();
                if (listener != null) {
                    listener.onTextSizeChange();
                }
            }

        }
    };
    private boolean textWidthDirty;
    private WeakReference<TextDrawableDelegate> delegate;

    public f(TextDrawableDelegate listener) {
        this.textWidthDirty = true;
        this.delegate = new WeakReference<>(null);
        this.setDelegate(listener);
    }

    private float calculateTextWidth(CharSequence text) {
        float width = 0F;
        if (text != null) {
            width = this.textPaint.measureText(text, 0, text.length());
        }

        return width;
    }

    public TextAppearance getTextAppearance() {
        return this.textAppearance;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    /**
     * While textWidthDirty is false the cached width is returned and text is ignored, so a caller measuring
     * different text must call setTextWidthDirty(true) first.
     */
    public float getTextWidth(String text) {
        if (!this.textWidthDirty) {
            return this.textWidth;
        }

        this.textWidth = this.calculateTextWidth(text);
        this.textWidthDirty = false;
        return this.textWidth;
    }

    public void setDelegate(TextDrawableDelegate listener) {
        this.delegate = new WeakReference<>(listener);
    }

    public void setTextAppearance(TextAppearance textAppearance, Context context) {
        if (this.textAppearance != textAppearance) {
            this.textAppearance = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, this.textPaint, this.fontCallback);
                TextDrawableDelegate listener = this.delegate.get();
                if (listener != null) {
                    // The drawable state is set between the two appearance calls so the second one
                    // can resolve state-dependent values against the listener's current state.
                    this.textPaint.drawableState = listener.getState();
                }

                textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);

                this.textWidthDirty = true;
            }

            // Runs even when the appearance is cleared to null, so the listener still hears about
            // the change.
            TextDrawableDelegate listener = this.delegate.get();
            if (listener != null) {
                listener.onTextSizeChange();
                listener.onStateChange(listener.getState());
            }
        }
    }

    public void setTextWidthDirty(boolean dirty) {
        this.textWidthDirty = dirty;
    }

    public void updateTextPaintDrawState(Context context) {
        // Requires setTextAppearance to have set a non-null appearance first.
        this.textAppearance.updateDrawState(context, this.textPaint, this.fontCallback);
    }
}
