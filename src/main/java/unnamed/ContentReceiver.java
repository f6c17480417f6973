/*
 * Writes the items of received clip content into a TextView's Editable. The first usable item
 * replaces the current selection, and each later one goes on a new line after it. Bit 1 of the
 * payload flags chooses plain text over styled text.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;

/**
 * Inserts received clip content into a {@link TextView}, replacing the current selection.
 */
public final class ContentReceiver {

    /**
     * Returns the payload unhandled when its source is 2, otherwise inserts every item and
     * returns {@code null}.
     */
    public static ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        if (Log.isLoggable("ReceiveContent", 3)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        ContentInfoCompat clipContentInfo = payload;
        // The payload goes back untouched, so nothing is inserted.
        if (clipContentInfo.getSource() == 2) return payload;

        ClipData clip = clipContentInfo.getClip();
        int flags = clipContentInfo.getFlags();
        TextView textView = (TextView) view;
        Editable editable = (Editable) textView.getText();
        Context context = textView.getContext();
        // Stays false until an item has actually been written; items that coerce to null are
        // skipped and do not count.
        boolean haveTextField = false;
        for (int index = 0; index < clip.getItemCount(); index++) {
            ClipData.Item item = clip.getItemAt(index);
            if ((flags & 1) != 0) {
                CharSequence text = item.coerceToText(context);
                CharSequence characterSequence = text;
                if (text instanceof Spanned) {
                    // Spanned text is flattened to a String, so styling spans are dropped in
                    // plain-text mode.
                    characterSequence = text.toString();
                }
                if (characterSequence != null) {
                    if (!haveTextField) {
                        int selectionStart = Selection.getSelectionStart(editable);
                        int selectionEnd = Selection.getSelectionEnd(editable);
                        // Clamping to 0 turns a -1 (no selection) into position 0, and min/max put
                        // a backwards selection in order: start 5, end 2 replaces range 2..5.
                        int max = Math.max(0, Math.min(selectionStart, selectionEnd));
                        int max2 = Math.max(0, Math.max(selectionStart, selectionEnd));
                        // Later items are inserted at the selection end, so where the cursor sits
                        // after this replace decides where they go.
                        Selection.setSelection(editable, max2);
                        editable.replace(max, max2, characterSequence);
                        haveTextField = true;
                    } else {
                        // Each later item gets a newline and then its text, both at the current
                        // selection end.
                        editable.insert(Selection.getSelectionEnd(editable), "\n");
                        editable.insert(Selection.getSelectionEnd(editable), characterSequence);
                    }
                }
            } else {
                // Without bit 1 the item keeps its styling; the same replace-then-append steps
                // follow.
                CharSequence styledText = item.coerceToStyledText(context);
                if (styledText != null) {
                    if (!haveTextField) {
                        int selectionStart2 = Selection.getSelectionStart(editable);
                        int selectionEnd2 = Selection.getSelectionEnd(editable);
                        int max3 = Math.max(0, Math.min(selectionStart2, selectionEnd2));
                        int max4 = Math.max(0, Math.max(selectionStart2, selectionEnd2));
                        Selection.setSelection(editable, max4);
                        editable.replace(max3, max4, styledText);
                        haveTextField = true;
                    } else {
                        editable.insert(Selection.getSelectionEnd(editable), "\n");
                        editable.insert(Selection.getSelectionEnd(editable), styledText);
                    }
                }
            }
        }
        // Null tells the caller every item was consumed, including any that yielded no text.
        return null;
    }
}
