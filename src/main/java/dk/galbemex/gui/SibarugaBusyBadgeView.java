package dk.galbemex.gui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.RunnableTask;

/**
 * "Busy" badge of a user row; while attached, RunnableTask 12 shows it for busy users and dims the
 * rest of the row.
 */
public class SibarugaBusyBadgeView extends AppCompatTextView {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final RunnableTask updateTask = new RunnableTask(12, this);
    public boolean running;

    public SibarugaBusyBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void applyAlpha(View view, float alpha) {
        if (view != null) view.setAlpha(alpha);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        handler.removeCallbacks(updateTask);
        handler.post(updateTask);
    }

    @Override
    public void onDetachedFromWindow() {
        running = false;
        handler.removeCallbacks(updateTask);
        super.onDetachedFromWindow();
    }
}
