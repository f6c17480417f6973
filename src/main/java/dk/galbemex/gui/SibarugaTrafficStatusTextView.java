/*
 * Text view that rewrites traffic counters written as "n / m KB" into a compact RX/TX label and
 * shows any other text trimmed.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.util.AttributeSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.widget.AppCompatTextView;

public class SibarugaTrafficStatusTextView extends AppCompatTextView {
    /**
     * Must match the whole string; the lazy prefix lets the first number take all of its digits.
     * Example: "Traffic 12 / 34 kb total" gives groups 12 and 34, case ignored.
     */
    public static final Pattern KB_PATTERN = Pattern.compile(".*?(\\d+)\\s*/\\s*(\\d+)\\s*KB.*", Pattern.CASE_INSENSITIVE);

    public SibarugaTrafficStatusTextView(Context context) {
        this(context, null);
    }

    public SibarugaTrafficStatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        String source = text == null ? "" : text.toString().trim();
        Matcher matcher = KB_PATTERN.matcher(source);
        // Non-matching text, including text with a line break that "." cannot cross, is shown
        // trimmed; null becomes empty.
        if (matcher.matches()) {
            source = "RX:" + matcher.group(1) + "KB/TX:" + matcher.group(2) + "KB";
        }
        super.setText(source, type);
    }
}
