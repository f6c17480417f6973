package unnamed;

import android.animation.ValueAnimator;

import dk.galbemex.gui.SibarugaActiveSpeakerPanel;

/**
 * The speaker panel's idle animations: mode 0 turns the channel pin icon once (again every 2.8 s
 * while isSpinning), mode 1 flips the channel logo (the root's logo pulses instead) every 20 s
 * while pulseActive. stopSpin/stopPulse cancel them.
 */
public final class PanelRunnable implements Runnable {
    public final SibarugaActiveSpeakerPanel panel;
    public final int mode;

    public PanelRunnable(SibarugaActiveSpeakerPanel panel, int mode) {
        this.panel = panel;
        this.mode = mode;
    }

    @Override
    public void run() {
        SibarugaActiveSpeakerPanel p = panel;
        if (mode == 0) {
            if (!p.isSpinning || p.pinIcon == null) return;
            ValueAnimator spin = ValueAnimator.ofFloat(0f, 360f);
            spin.setDuration(900L);
            spin.addUpdateListener(new AnimatorUpdateHandler(1, p));
            p.spinAnimator = spin;
            spin.start();
            p.handler.postDelayed(this, 2800L);
            return;
        }
        if (!p.pulseActive || p.avatarView == null) return;
        p.pulseCount++;
        boolean root = p.pulseIsRoot;
        ValueAnimator pulse = root ? ValueAnimator.ofFloat(1f, 1.15f, 1f) : ValueAnimator.ofFloat(0f, 360f);
        pulse.setDuration(1200L);
        pulse.addUpdateListener(animator -> {
            float value = (Float) animator.getAnimatedValue();
            if (root) {
                p.avatarView.setScaleX(value);
                p.avatarView.setScaleY(value);
            } else {
                p.avatarView.setRotationY(value);
            }
        });
        p.levelAnimator = pulse;
        pulse.start();
        p.handler.postDelayed(this, 20_000L);
    }
}
