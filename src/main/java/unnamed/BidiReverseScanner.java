/*
 * Walks a character sequence backwards one code point at a time and returns each code point's
 * bidirectional character type. The types for the first 1792 char values are computed once into a
 * static table. The caller sets pos to one past the char to read, and each call moves pos back
 * past that code point.
 */
package unnamed;

public final class BidiReverseScanner {
    public static final byte[] directionTable = new byte[1792];
    public final CharSequence text;
    public final int length;
    public char current;
    public int pos;

    static {
        for (int i = 0; i < 1792; i++) {
            directionTable[i] = Character.getDirectionality(i);
        }
    }

    public BidiReverseScanner(CharSequence text) {
        this.text = text;
        this.length = text.length();
    }

    public final byte previousDirectionality() {
        // pos must be at least 1 here, or charAt is asked for index -1.
        char charAt = this.text.charAt(this.pos - 1);
        this.current = charAt;
        // A low surrogate ends a pair, so the whole code point before pos is read and pos drops by
        // two. For an unpaired low surrogate, codePointBefore returns it alone and pos drops by
        // one.
        if (Character.isLowSurrogate(charAt)) {
            CharSequence charSequence = this.text;
            int iCodePointBefore = Character.codePointBefore(charSequence, this.pos);
            this.pos -= Character.charCount(iCodePointBefore);
            return Character.getDirectionality(iCodePointBefore);
        }
        this.pos--;
        char c = this.current;
        // Chars below 1792 use the precomputed table and others ask Character directly, so both
        // paths give the same result.
        return c < 1792 ? directionTable[c] : Character.getDirectionality(c);
    }
}
