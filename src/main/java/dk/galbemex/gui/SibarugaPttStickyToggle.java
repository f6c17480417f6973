/*
 * Implements an image button that shows the push-to-talk mode stored in default shared
 * preferences: safety-locked, sticky (hold) or normal. It reads the two keys defined by
 * SibarugaPttButton and redraws whenever either changes, but only listens while attached to a
 * window. Click and long-click handling are delegated to IndexedClickListener and
 * PttStickyLongClickListener, which both receive this view.
 */
package dk.galbemex.gui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.latimjong.tt5.R;

import unnamed.IndexedClickListener;
import androidx.appcompat.widget.AppCompatImageButton;
import unnamed.PttStickyLongClickListener;

public class SibarugaPttStickyToggle extends AppCompatImageButton implements SharedPreferences.OnSharedPreferenceChangeListener {
    public SharedPreferences prefs;

    public SibarugaPttStickyToggle(Context context) {
        super(context, null, R.attr.imageButtonStyle);
        init();
    }

    public SibarugaPttStickyToggle(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.imageButtonStyle);
        init();
    }

    public final void init() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        setBackgroundResource(R.drawable.sibaruga_bottom_control_bg);
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // 12 dp converted to pixels and rounded to the nearest pixel.
        int pad = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        setPadding(pad, pad, pad, pad);
        setOnClickListener(new IndexedClickListener(6, this));
        setOnLongClickListener(new PttStickyLongClickListener(this));
        refreshIcon();
    }

    /**
     * The lock takes precedence: when it is set, the sticky value is ignored and the button shows
     * the closed lock, fully opaque and unselected. Otherwise, selection and alpha (1.0 or 0.82)
     * follow the sticky flag.
     */
    public final void refreshIcon() {
        boolean locked = SibarugaPttButton.isSafetyLocked(getContext());
        boolean on = prefs.getBoolean(SibarugaPttButton.PREF_STICKY, false);
        if (locked) {
            setImageResource(R.drawable.sibaruga_lock_closed);
            setBackgroundResource(R.drawable.sibaruga_ptt_safety_locked_bg);
            setAlpha(1.0f);
            setSelected(false);
            setContentDescription("PTT terkunci. Long-press untuk membuka");
            return;
        }
        setImageResource(on ? R.drawable.sibaruga_ptt_hold : R.drawable.sibaruga_ptt_normal);
        setBackgroundResource(R.drawable.sibaruga_bottom_control_bg);
        setAlpha(on ? 1.0f : 0.82f);
        setSelected(on);
        setContentDescription(on
            ? "PTT melekat / HOLD aktif. Tekan untuk kembali ke PTT biasa, long-press untuk mengunci"
            : "PTT biasa. Tekan untuk mode HOLD, long-press untuk mengunci");
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so a detached toggle leaves no listener in
        // the preferences. refreshIcon here picks up changes made while the toggle was detached.
        prefs.registerOnSharedPreferenceChangeListener(this);
        refreshIcon();
    }

    @Override
    public final void onDetachedFromWindow() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys are ignored, and a null key matches neither constant.
        if (SibarugaPttButton.PREF_STICKY.equals(key)
                || SibarugaPttButton.PREF_SAFETY_LOCKED.equals(key)) {
            refreshIcon();
        }
    }
}
