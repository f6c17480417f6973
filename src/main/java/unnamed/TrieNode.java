package unnamed;

import android.util.SparseArray;

import androidx.emoji2.text.EmojiMetadata;

public final class TrieNode {
    public EmojiMetadata value;
    public final SparseArray children;

    public TrieNode(int i) {
        this.children = new SparseArray<>(i);
    }

    /**
     * Inserts keys from start through end inclusive. The path is stored on the node reached by
     * getCodepointAt(end). Recursion depth is end - start + 1.
     */
    public final void insert(EmojiMetadata path, int start, int end) {
        int key = path.getCodepointAt(start);
        SparseArray sparseArray = this.children;
        TrieNode child = (TrieNode) sparseArray.get(key);
        if (child == null) {
            // New children start with capacity 1.
            child = new TrieNode(1);
            sparseArray.put(path.getCodepointAt(start), child);
        }
        if (end > start) {
            child.insert(path, start + 1, end);
        } else {
            child.value = path;
        }
    }
}
