/*
 * Waits for EmojiCompat to finish initializing, then runs a TextView's current text through it so
 * emoji typed earlier are replaced, keeping the selection where possible. The view and the filter
 * are held only weakly, so a pending callback does not keep them alive; if either has been
 * collected, nothing happens. Reprocessing also requires the filter to still be installed on the
 * view and the view to be attached to a window.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.WeakReference;

public final class WeakEmojiInputFilter extends EmojiCompat.InitCallback {

    public final WeakReference viewRef;

    public final WeakReference filterRef;

    public WeakEmojiInputFilter(TextView textView, InputFilter emojiTextFilter) {
        this.viewRef = new WeakReference(textView);
        this.filterRef = new WeakReference(emojiTextFilter);
    }

    @Override
    public final void onInitialized() {
        TextView textView = (TextView) this.viewRef.get();
        InputFilter inputFilter = (InputFilter) this.filterRef.get();
        if (inputFilter == null || textView == null) {
            return;
        }
        InputFilter[] filters = textView.getFilters();
        if (filters == null) {
            return;
        }
        // Filters are compared by identity, so only this exact instance counts, and the first
        // match ends the search.
        for (InputFilter inputFilter2 : filters) {
            if (inputFilter2 == inputFilter) {
                if (textView.isAttachedToWindow()) {
                    CharSequence text = textView.getText();
                    EmojiCompat emojiState = EmojiCompat.get();
                    CharSequence charSequenceE = emojiState.process(text, 0, text == null ? 0 : text.length());
                    // An identical reference means nothing was replaced, so the text and selection
                    // are left alone.
                    if (text != charSequenceE) {
                        // The selection is read from the processed text before setText, which may
                        // reset it, and is restored afterwards.
                        int selectionStart = Selection.getSelectionStart(charSequenceE);
                        int selectionEnd = Selection.getSelectionEnd(charSequenceE);
                        textView.setText(charSequenceE);
                        // Only a Spannable can hold a selection, so any other result skips the
                        // restore.
                        if (charSequenceE instanceof Spannable) {
                            // A range is restored when both ends exist; otherwise a cursor goes at
                            // whichever end is non-negative, since -1 means that end is absent.
                            if (selectionStart >= 0 && selectionEnd >= 0) {
                                Selection.setSelection((Spannable) charSequenceE, selectionStart, selectionEnd);
                                return;
                            } else if (selectionStart >= 0) {
                                Selection.setSelection((Spannable) charSequenceE, selectionStart);
                                return;
                            } else {
                                if (selectionEnd >= 0) {
                                    Selection.setSelection((Spannable) charSequenceE, selectionEnd);
                                    return;
                                }
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
