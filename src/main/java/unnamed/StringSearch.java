/*
 * Finds the first index at or after startIndex where the string other occurs in text, returning -1
 * when there is none. A String text goes straight to String.indexOf. Any other CharSequence is
 * scanned one start position at a time, comparing characters. A negative startIndex is raised to 0
 * first.
 */
package unnamed;

public abstract class StringSearch extends StringBase {
    public static final int indexOf2(String other, CharSequence text, int startIndex) {
        if (text instanceof String) {
            return ((String) text).indexOf(other, startIndex);
        }
        int length = text.length();
        if (startIndex < 0) {
            startIndex = 0;
        }
        int valueLength = text.length();
        int min;
        if (length > valueLength) {
            min = valueLength;
        } else {
            min = length;
        }
        // The loops below stop after checking the start position equal to range.last.
        IndexRange range = new IndexRange(startIndex, min, 1);
        int last = range.last;
        if ((text instanceof String) && (other instanceof String)) {
            if (startIndex <= last) {
                while (true) {
                    if (other.regionMatches(0, (String) text, startIndex, other.length())) {
                        return startIndex;
                    }
                    if (startIndex == last) {
                        break;
                    }
                    startIndex++;
                }
            }
        } else if (startIndex <= last) {
            outer:
            while (true) {
                int len = other.length();
                // A start is compared only when the whole pattern fits before the end of text:
                // with a text length of 5 and a pattern length of 2, starts 0 to 3 are compared.
                // An empty other matches at the first start tried.
                if ((startIndex >= 0)
                        && (other.length() - len >= 0)
                        && (startIndex <= text.length() - len)) {
                    matching:
                    {
                        for (int i2 = 0; i2 < len; i2++) {
                            if (other.charAt(i2) != text.charAt(startIndex + i2)) {
                                break matching;
                            }
                        }
                        return startIndex;
                    }
                }
                if (startIndex == last) {
                    break outer;
                }
                startIndex++;
            }
        }
        return -1;
    }
}
