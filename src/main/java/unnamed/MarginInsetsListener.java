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

import dk.galbemex.gui.SibarugaMainHeader;
import dk.galbemex.gui.SibarugaPresentationLayout;

import java.util.stream.IntStream;

import java.io.FileNotFoundException;

/**
 * type picks the branch in onApplyWindowInsets, and both branches apply the same top margin.
 */
public final class MarginInsetsListener implements WindowInsetsListener, OnApplyWindowInsetsListener {
    public final int type;

    public MarginInsetsListener(int i) {
        this.type = i;
    }

    /**
     * Every throw* helper below always throws and never returns normally.
     */
    public static void throwIllegalStateWithCause(Object obj, Object obj2, Object obj3, Throwable th) {
        // The leading "" forces string concatenation, so null arguments print as "null".
        throw new IllegalStateException("" + obj + obj2 + obj3, th);
    }

    public static void throwIllegalArgument(Object obj, String prefix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(obj).toString());
    }

    public static void throwState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwStateDetailed(String message, int i, Object obj, int i2) {
        throw new IllegalStateException(new StringBuilder(message).append(i).append(obj).append(i2).toString());
    }

    public static void throwWithDetails(String message, int i, Object obj, Object obj2) {
        throw new JsonSyntaxException(new StringBuilder(message).append(i).append(obj).append(obj2).toString());
    }

    public static void throwRuntime(String message, Throwable th) {
        throw new RuntimeException(message, th);
    }

    public static IntStream charStream(CharSequence charSequence) {
        // chars() yields UTF-16 units, so a surrogate pair gives two values. codePointStream
        // yields one value per code point.
        return charSequence.chars();
    }

    public static void throwFileNotFound(Object obj, String prefix) throws FileNotFoundException {
        throw new FileNotFoundException(new StringBuilder(prefix).append(obj).toString());
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static int getFontWeightAdjustment(Configuration configuration) {
        // Configuration.fontWeightAdjustment exists only from API 31, so callers must check the
        // level first.
        return configuration.fontWeightAdjustment;
    }

    public static void throwInvalidInteger(long value, Object obj) throws IntegerValueException {
        // obj is appended with no separator and must carry its own leading text.
        throw new IntegerValueException("Integer value " + value + obj);
    }

    /**
     * PackageInfo.signingInfo exists only from API 28.
     */
    public static SigningInfo getSigningInfo(PackageInfo packageInfo) {
        return packageInfo.signingInfo;
    }

    public static Icon toIcon(Object obj) {
        // Unchecked cast: a non-Icon argument throws ClassCastException.
        return (Icon) obj;
    }

    public static IntStream codePointStream(CharSequence charSequence) {
        return charSequence.codePoints();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        switch (this.type) {
            case 8: {
                int flags = SibarugaMainHeader.DEFAULT_FLAGS;
                Insets insets = windowInsetsCompat.getInsets(129);
                // Assumes FrameLayout params. Any other parent layout throws ClassCastException.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                int top = insets.top;
                // Params are reassigned only on a change, since setLayoutParams requests a new
                // layout on every insets pass.
                if (layoutParams.topMargin != top) {
                    layoutParams.topMargin = top;
                    view.setLayoutParams(layoutParams);
                }
                // Insets are returned unconsumed, so children still receive them.
                return windowInsetsCompat;
            }
            default: {
                int pStatusBarCode = SibarugaPresentationLayout.DEFAULT_VALUE;
                Insets insets = windowInsetsCompat.getInsets(129);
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
