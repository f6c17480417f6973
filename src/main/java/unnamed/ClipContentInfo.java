/*
 * Read-only view of clip content: its clip, flags and source, plus conversion to a platform
 * ContentInfo.
 */
package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

public interface ClipContentInfo {
    ClipData getClip();

    int getFlags();

    int getSource();

    ContentInfo toContentInfo();
}
