package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayDeque;

/**
 * Full-screen overlay of the stage reactions (added to the activity's content by the speaker
 * panel). It keeps the reactions of the last 20 seconds in state.entries (ReactionDispatcher puts
 * at most four there) and plays the ones not shown yet one after another, each rising for
 * SHOW_MS. It takes no touches.
 */
public class ReactionLimiter extends View {
    public static final long SHOW_MS = 2400L;
    static final String[] SYMBOLS = {"\uD83D\uDC4F", "\u2764", "\uD83D\uDE02", "\uD83D\uDD25", "\uD83D\uDC4D", "\uD83C\uDF89", "\uD83D\uDE2E", "\uD83D\uDE4F", "\uD83C\uDFB5", "\u2B50"};
    static final String[] NAMES = {"Tepuk tangan", "Cinta", "Tertawa", "Mantap", "Setuju", "Meriah", "Wow", "Terima kasih", "Musik", "Bintang"};

    public static final class State {
        public final ArrayDeque<ReactionEntry> entries = new ArrayDeque<>();
    }

    public final State state = new State();
    public int activeCount;
    public ReactionEntry current;
    public long startedAt;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Runnable next = () -> showNext(SystemClock.uptimeMillis());

    public ReactionLimiter(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Name of reaction 1..40: 11-20 and 31-40 are the triple ones, 21-40 the VIP set. */
    public static String label(int reaction) {
        int i = (reaction - 1) % 10;
        return SYMBOLS[i] + " " + NAMES[i] + ((reaction - 1) / 10 % 2 == 1 ? " \u00D73" : "") + (reaction > 20 ? " \u2605" : "");
    }

    /** Starts the oldest reaction not shown yet; with none left the overlay goes idle. */
    public final void showNext(long now) {
        removeCallbacks(next);
        current = null;
        for (ReactionEntry entry : state.entries) {
            if (!entry.shown) {
                current = entry;
                break;
            }
        }
        if (current == null) {
            activeCount = 0;
        } else {
            current.shown = true;
            activeCount = 1;
            startedAt = now;
            setVisibility(VISIBLE);
            postDelayed(next, SHOW_MS);
        }
        invalidate();
    }

    /** Stops what is playing; the window of recent reactions stays. */
    public final void clearOverlay() {
        removeCallbacks(next);
        current = null;
        activeCount = 0;
        invalidate();
    }

    public final void clearAll() {
        clearOverlay();
        state.entries.clear();
    }

    public final void reset() {
        clearAll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ReactionEntry entry = current;
        if (entry == null) return;
        float t = Math.min(1f, (SystemClock.uptimeMillis() - startedAt) / (float) SHOW_MS);
        float density = getResources().getDisplayMetrics().density;
        float y = getHeight() * (0.75f - 0.45f * t);
        paint.setAlpha((int) (255 * (1f - t * t)));
        paint.setTextSize(56 * density);
        int copies = (entry.count - 1) / 10 % 2 == 1 ? 3 : 1;
        for (int i = 0; i < copies; i++) {
            canvas.drawText(SYMBOLS[(entry.count - 1) % 10], getWidth() * (copies == 1 ? 0.5f : 0.25f + 0.25f * i), y, paint);
        }
        paint.setTextSize(16 * density);
        paint.setColor(entry.count > 20 ? 0xFFFFD740 : 0xFFFFFFFF);
        paint.setAlpha((int) (255 * (1f - t * t)));
        canvas.drawText(entry.inviteCode == null ? "" : entry.inviteCode, getWidth() / 2f, y + 28 * density, paint);
        paint.setColor(0xFFFFFFFF);
        if (t < 1f) postInvalidateOnAnimation();
    }
}
