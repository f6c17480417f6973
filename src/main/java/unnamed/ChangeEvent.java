package unnamed;

import androidx.emoji2.text.EmojiCompat;

/**
 * Holder of shared static helpers. As a type it is the callback that receives a loaded emoji
 * metadata repository, or the failure to load one.
 */
public abstract class ChangeEvent extends EmojiCompat.MetadataRepoLoaderCallback {
}
