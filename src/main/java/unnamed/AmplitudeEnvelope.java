/*
 * Maps a timestamp to an envelope level: zero before startTime, an attack ramp from 0 to 0.5 over
 * attackDuration, then, once a non-negative releaseStart is reached, a release curve shaped by
 * sustainLevel.
 */
package unnamed;

import androidx.core.math.MathUtils;

public final class AmplitudeEnvelope {
    public float volume;
    public long endTime;
    public long startTime;
    public float gain;
    public int attackDuration;
    public long releaseStart;
    public int holdDuration;
    public int releaseDuration;
    public float sustainLevel;

    public final float levelAt(long currentTime) {
        long start = this.startTime;
        if (currentTime < start) {
            return 0.0F;
        } else {
            long release = this.releaseStart;
            if (release >= 0L && currentTime >= release) {
                float releaseProgress =
                        MathUtils.clamp((float) (currentTime - release) / this.releaseDuration, 0.0F, 1.0F);
                // Example: with sustainLevel 0.4, releaseDuration 100 and currentTime 50 units
                // past releaseStart, progress is 0.5 and the level is 0.6 + 0.4 × 0.5 = 0.8.
                return 1.0F - this.sustainLevel + this.sustainLevel * releaseProgress;
            } else {
                float attackProgress =
                        MathUtils.clamp((float) (currentTime - start) / this.attackDuration, 0.0F, 1.0F);
                return 0.5F * attackProgress;
            }
        }
    }
}
