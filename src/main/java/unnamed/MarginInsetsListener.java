/*
 * A grab bag of static helpers that throw exceptions with messages built by plain concatenation,
 * wrap character streams, or read platform fields. It also serves as a window-insets listener that
 * keeps a view's top margin equal to the combined top inset of the status bar and display cutout.
 * Every type value takes the same path through onApplyWindowInsets.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.JsonSyntaxException;

import java.util.stream.IntStream;

import java.io.FileNotFoundException;

public final class MarginInsetsListener implements WindowInsetsListener, OnApplyWindowInsetsListener {
    public final int type;

    public MarginInsetsListener(int type) {
        this.type = type;
    }

    /**
     * The leading empty string makes + concatenate strings even when first is not a String. The
     * three values join with no separator, so 1, "a" and 2 give "1a2".
     */
    public static void throwIllegalStateWithCause(Object first, Object second, Object third, Throwable cause) {
        throw new IllegalStateException("" + first + second + third, cause);
    }

    /**
     * The value goes directly after the prefix, so a prefix of "bad: " with 7 gives "bad: 7".
     */
    public static void throwIllegalArgument(Object value, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwState(String message) {
        throw new IllegalStateException(message);
    }

    /**
     * The parts are appended with no separators, so "at " with 3, "/" and 9 gives "at 3/9".
     */
    public static void throwStateDetailed(String message, int first, Object middle, int last) {
        throw new IllegalStateException(new StringBuilder(message).append(first).append(middle).append(last).toString());
    }

    /**
     * Gson's JsonSyntaxException is unchecked, so callers need no throws clause.
     */
    public static void throwWithDetails(String message, int value, Object middle, Object last) {
        throw new JsonSyntaxException(new StringBuilder(message).append(value).append(middle).append(last).toString());
    }

    public static void throwRuntime(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    /**
     * Yields UTF-16 code units, so a character outside the BMP arrives as two surrogate values.
     * codePointStream yields it as one.
     */
    public static IntStream charStream(CharSequence charSequence) {
        return charSequence.chars();
    }

    public static void throwFileNotFound(Object value, String prefix) throws FileNotFoundException {
        throw new FileNotFoundException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static int getFontWeightAdjustment(Configuration configuration) {
        return configuration.fontWeightAdjustment;
    }

    public static void throwInvalidInteger(long value, Object suffix) throws IntegerValueException {
        // suffix is appended with no separator and must carry its own leading text.
        throw new IntegerValueException("Integer value " + value + suffix);
    }

    public static SigningInfo getSigningInfo(PackageInfo packageInfo) {
        return packageInfo.signingInfo;
    }

    /**
     * This is an unchecked cast, and any object that is not an Icon throws ClassCastException
     * here.
     */
    public static Icon toIcon(Object icon) {
        return (Icon) icon;
    }

    public static IntStream codePointStream(CharSequence charSequence) {
        return charSequence.codePoints();
    }

    /**
     * The view's layout params must be FrameLayout.LayoutParams or the cast throws. The insets are
     * returned unconsumed, so child views still receive them.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        switch (this.type) {
            case 8: {
                Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                int top = insets.top;
                // Layout is requested only when the margin actually changes. For example, a top
                // inset of 96 against a margin of 0 sets 96 once, and later passes with 96 do
                // nothing.
                if (layoutParams.topMargin != top) {
                    layoutParams.topMargin = top;
                    view.setLayoutParams(layoutParams);
                }
                return windowInsetsCompat;
            }
            default: {
                Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout());
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                int top = insets.top;
                if (layoutParams.topMargin != top) {
                    layoutParams.topMargin = top;
                    view.setLayoutParams(layoutParams);
                }
                return windowInsetsCompat;
            }
        }
    }
}
