/*
 * Read-only CharSequence over a char array whose String form is built on the first toString call
 * and cached after that.
 */
package unnamed;

public final class CharArrayText implements CharSequence {
    public char[] chars;
    /**
     * This is filled on the first toString call and never reset here, so chars must not change
     * after that call.
     */
    public String cachedString;

    @Override // java.lang.CharSequence
    public final char charAt(int index) {
        return this.chars[index];
    }

    @Override // java.lang.CharSequence
    public final int length() {
        return this.chars.length;
    }

    @Override // java.lang.CharSequence
    public final CharSequence subSequence(int start, int end) {
        // A new String is copied from the range, and an end smaller than start throws from the
        // String constructor.
        return new String(this.chars, start, end - start);
    }

    @Override
    public final String toString() {
        String cached = this.cachedString;
        if (cached == null) {
            String created = new String(this.chars);
            this.cachedString = created;
            return created;
        }
        return cached;
    }
}
