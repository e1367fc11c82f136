package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * Keeps a TextPaint and caches the width of the last measured text; the cached value is reused
 * until the dirty flag d is set again. The listener is held only weakly.
 */
public class f {
    public interface b_2 {
        void a();

        int[] getState();

        boolean onStateChange(int[] state);
    }

    private float c;
    private TextAppearance f_3;
    private final TextPaint a = new TextPaint(1);
    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
        public void onFontRetrievalFailed(int reason) {
            f.this.d = true;
            b_2 listener = f.this.e.get();
            if (listener != null) {
                listener.a();
            }
        }

        // Only asynchronous font results mark the width stale and notify here; h() sets d and
        // notifies on its own after its calls.
        public void onFontRetrieved(Typeface typeface, boolean synchronous) {
            if (!synchronous) {
                f.this.d = true;
                b_2 listener = f.this.e.get();
                if (listener != null) {
                    listener.a();
                }
            }

        }
    };
    private boolean d;
    private WeakReference<b_2> e;

    public f(b_2 listener) {
        super();
        this.d = true;
        this.e = new WeakReference<>(null);
        this.g(listener);
    }

    private float c(CharSequence text) {
        float width = 0F;
        if (text != null) {
            width = this.a.measureText(text, 0, text.length());
        }

        return width;
    }

    public TextAppearance d() {
        return this.f_3;
    }

    public TextPaint e() {
        return this.a;
    }

    /**
     * While d is false the cached width is returned and text is ignored, so a caller measuring
     * different text must call i(true) first.
     */
    public float f(String text) {
        if (!this.d) {
            return this.c;
        }

        this.c = this.c(text);
        this.d = false;
        return this.c;
    }

    public void g(b_2 listener) {
        this.e = new WeakReference<>(listener);
    }

    public void h(TextAppearance textAppearance, Context context) {
        if (this.f_3 != textAppearance) {
            this.f_3 = textAppearance;
            if (textAppearance != null) {
                textAppearance.updateMeasureState(context, this.a, this.b);
                b_2 listener = this.e.get();
                if (listener != null) {
                    // The drawable state is set between the two appearance calls so the second one
                    // can resolve state-dependent values against the listener's current state.
                    this.a.drawableState = listener.getState();
                }

                textAppearance.updateDrawState(context, this.a, this.b);

                this.d = true;
            }

            // Runs even when the appearance is cleared to null, so the listener still hears about
            // the change.
            b_2 listener = this.e.get();
            if (listener != null) {
                listener.a();
                listener.onStateChange(listener.getState());
            }
        }
    }

    public void i(boolean dirty) {
        this.d = dirty;
    }

    public void j(Context context) {
        // Requires h() to have set a non-null appearance first.
        this.f_3.updateDrawState(context, this.a, this.b);
    }
}
