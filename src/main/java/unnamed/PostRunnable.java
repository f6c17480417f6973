package unnamed;

import android.widget.TextView;

import dk.galbemex.gui.SibarugaStableStatusTextView;

/**
 * Posted work selected by id: 7 applies a status text that was held back to debounce bursts
 * (payload: its buffer type).
 */
public final class PostRunnable implements Runnable {
    public final Object target;
    public final int id;
    public final Object payload;

    public PostRunnable(Object target, int id, Object payload) {
        this.target = target;
        this.id = id;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (id == 7) {
            SibarugaStableStatusTextView view = (SibarugaStableStatusTextView) target;
            String text = view.pendingText;
            view.pendingUpdate = null;
            view.pendingText = null;
            if (text != null) SibarugaStableStatusTextView.applyDeferredText(view, text, (TextView.BufferType) payload);
        }
    }
}
