/*
 * Single-line marquee status label that debounces bursts of text changes: a new value waits 650 ms
 * and only the last value of a burst is kept. A tag starting with "sibaruga-status:" makes the
 * next setText apply at once. Text equal to what is shown cancels any pending change, and one
 * fixed greeting string is shown as empty. setResolvedText applies immediately, and detaching from
 * the window drops the pending change.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import unnamed.PostRunnable;

public class SibarugaStableStatusTextView extends AppCompatTextView {
    private static final long STATUS_BURST_DEBOUNCE_MS = 650;

    public Handler handler;
    public boolean marqueeEnabled;
    public boolean statusTagged;
    public String pendingText = null;
    public PostRunnable pendingUpdate;

    public SibarugaStableStatusTextView(Context context) {
        this(context, null);
    }

    public SibarugaStableStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    // Lets the delayed update apply text through TextView's own setText.
    public static void applyDeferredText(SibarugaStableStatusTextView view, CharSequence text, TextView.BufferType type) {
        view.superSetText(text, type);
    }

    public final void setupView() {
        handler = new Handler(Looper.getMainLooper());
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
        setFocusable(false);
        setFocusableInTouchMode(false);
        // The marquee only scrolls while the view is selected; onAttachedToWindow sets it again.
        setSelected(true);
        marqueeEnabled = true;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        setSelected(true);
    }

    @Override
    public final void onDetachedFromWindow() {
        cancelPendingUpdate();
        super.onDetachedFromWindow();
    }

    @Override
    public void setTag(Object tag) {
        // Only marks the next setText as urgent, and only once setupView has enabled the marquee.
        if (marqueeEnabled && tag instanceof String && ((String) tag).startsWith("sibaruga-status:")) {
            statusTagged = true;
        }
        super.setTag(tag);
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        // The superclass constructor runs before setupView, so any text it sets passes straight
        // through while marqueeEnabled is still false.
        if (!marqueeEnabled) {
            super.setText(text, type);
            return;
        }

        String next = text == null ? "" : text.toString();
        if ("Hay!! Semoga hari-harimu menyenangkan.".equals(next.trim())) next = "";
        String current = getText() == null ? "" : getText().toString();
        boolean urgent = statusTagged;
        // The tag is used up here, so only one setText after it applies at once.
        statusTagged = false;

        if (urgent) {
            cancelPendingUpdate();
            if (!current.equals(next)) super.setText(next, type);
            return;
        }

        if (current.equals(next)) {
            cancelPendingUpdate();
            return;
        }

        if (handler == null) {
            super.setText(next, type);
            return;
        }

        // Repeating the pending value keeps the existing timer. Example: "A" at 0 ms and "A" at
        // 300 ms shows A at 650 ms; "B" at 300 ms restarts the wait and shows B at 950 ms.
        if (next.equals(pendingText) && pendingUpdate != null) {
            return;
        }

        cancelPendingUpdate();
        pendingText = next;
        pendingUpdate = new PostRunnable(this, 7, type);
        handler.postDelayed(pendingUpdate, STATUS_BURST_DEBOUNCE_MS);
    }

    public void setResolvedText(CharSequence text) {
        String next = text == null ? "" : text.toString();
        if ("Hay!! Semoga hari-harimu menyenangkan.".equals(next.trim())) next = "";
        cancelPendingUpdate();
        statusTagged = false;
        String current = getText() == null ? "" : getText().toString();
        // Applied at once as NORMAL buffer text, and only when it differs from what is shown.
        if (!current.equals(next)) super.setText(next, BufferType.NORMAL);
    }

    public final void cancelPendingUpdate() {
        // Clears pendingText too, so a later identical value is not mistaken for one already
        // queued.
        if (handler != null && pendingUpdate != null) handler.removeCallbacks(pendingUpdate);
        pendingUpdate = null;
        pendingText = null;
    }

    private void superSetText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }
}
