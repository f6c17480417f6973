package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * Something whose text can be copied: the copy action of a message list goes through
 * IndexedClickListener(copier, message).
 */
public interface TextCopier {

    /** Puts the text on the clipboard and says so. */
    static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("message", text == null ? "" : text));
        Toast.makeText(context, "Pesan disalin", Toast.LENGTH_SHORT).show();
    }
}
