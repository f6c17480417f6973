/*
 * Handles content dropped by a drag-and-drop gesture. Each method asks the activity for the
 * drag-and-drop permissions tied to the event. It then wraps the event's clip in a builder marked
 * as a drag-and-drop source, choosing the platform-backed builder on API 31 and later and a compat
 * builder with fields set directly below that. The built content goes to
 * ViewAttributeHelper.setDropContent, and both methods report the drop as handled.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.view.ContentInfo;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

public abstract class DragDropHelper {

    public static boolean handleDropIntoTextView(DragEvent event, TextView textView, Activity activity) {
        activity.requestDragAndDropPermissions(event);

        // The drop coordinates map to a character offset, and placing the cursor there makes the
        // content land where the user released it.
        int insertOffset = textView.getOffsetForPosition(event.getX(), event.getY());
        textView.beginBatchEdit();
        try {
            Selection.setSelection((Spannable) textView.getText(), insertOffset);
            ClipData dropClip = event.getClipData();
            ClipDataBuilder builder;
            if (Build.VERSION.SDK_INT >= 31) {
                builder = new ClipDataBuilderApi31(dropClip, ContentInfo.SOURCE_DRAG_AND_DROP);
            } else {
                ClipDataBuilderCompat compat = new ClipDataBuilderCompat();
                builder = compat;
                compat.clip = dropClip;
                compat.source = ContentInfo.SOURCE_DRAG_AND_DROP;
            }
            ViewAttributeHelper.setDropContent(textView, builder.build());
        } finally {
            // Ending the batch in finally keeps begin and end paired even when building or
            // applying the content throws.
            textView.endBatchEdit();
        }
        return true;
    }

    public static boolean handleDropIntoView(DragEvent event, View targetView, Activity activity) {
        activity.requestDragAndDropPermissions(event);

        ClipData dropClip = event.getClipData();
        ClipDataBuilder builder;
        if (Build.VERSION.SDK_INT >= 31) {
            builder = new ClipDataBuilderApi31(dropClip, ContentInfo.SOURCE_DRAG_AND_DROP);
        } else {
            ClipDataBuilderCompat compat = new ClipDataBuilderCompat();
            builder = compat;
            compat.clip = dropClip;
            compat.source = ContentInfo.SOURCE_DRAG_AND_DROP;
        }
        ViewAttributeHelper.setDropContent(targetView, builder.build());
        return true;
    }
}
