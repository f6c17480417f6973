/*
 * Animates a voice-activity indicator: a faint circle at the center, a filled and mirrored
 * waveform across the full width, and a ring of colored spokes around the circle. Callers drive it
 * through setActive and setAudioLevel. onDraw regenerates random per-bar and per-spoke targets at
 * most once every 64 ms, and on every frame it eases the drawn levels toward those targets. It
 * then reschedules itself every 32 ms while the view is active, still fading, or inside the
 * visibleUntil window. One seeded generator, nextRandom, supplies both the fixed spoke weights and
 * the per-update jitter, so the sequence is deterministic.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dk.galbemex.gui.MainActivity;
import dk.galbemex.gui.ThemeApplication;

public final class AudioWaveView extends View {
    /**
     * Number of samples along each edge of the waveform, and the length of both bar arrays.
     */
    private static final int WAVE_POINTS = 56;
    /**
     * Normalized x of the left swell's peak; the right swell peaks at the mirrored 0.73.
     */
    private static final float WAVE_PHASE_LAG = 0.27f;

    /**
     * Gap in dp between the circle's rim and the inner end of each spoke.
     */
    private static final float RIM_GAP_DP = 3.2f;
    private static final int RING_SEGMENTS = 64;
    /**
     * Minimum base energy of a spoke, before jitter, crest and spark are added.
     */
    private static final float RING_INNER_GAP = 0.02f;

    /**
     * Gradient stops: the wave gradient runs A, B, C, A, and the spoke colors cycle through them
     * in the same order.
     */
    private static final int CONSTANT_A = 0xff55fff1;
    private static final int CONSTANT_B = 0xffffd84a;
    private static final int CONSTANT_C = 0xff4cff72;

    public final Paint linePaint;
    public final Paint glowPaint;
    public final Paint circlePaint;
    public final Paint fillPaint;
    public final Path wavePath = new Path();
    public final Matrix shaderMatrix = new Matrix();
    /**
     * Smoothed bar heights that are actually drawn; each frame they ease toward barTargets.
     */
    public final float[] barLevels = new float[WAVE_POINTS];
    public final float[] barTargets = new float[WAVE_POINTS];
    public final float[] ringLevels = new float[RING_SEGMENTS];
    public final float[] ringTargets = new float[RING_SEGMENTS];
    /**
     * Per-spoke multipliers in [0.68, 1.10], drawn once, so some spokes stay consistently longer
     * than others.
     */
    public final float[] ringWeights = new float[RING_SEGMENTS];
    public LinearGradient shader;
    public boolean active;
    public float audioLevel;
    /**
     * Eased copy of audioLevel, or of 0 while inactive; it gates wave and ring drawing and scales
     * spoke length.
     */
    public float animLevel;
    public long activeStartTime;
    /**
     * Uptime of the last target regeneration; 0 forces a regeneration on the next frame.
     */
    public long lastLevelUpdate;
    public int randomSeed = 1371175473;
    /**
     * Uptime until which redraws continue after transmission stops; set by updateBackground.
     */
    public long visibleUntil;

    public AudioWaveView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_HARDWARE, null);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(dp(1.15f));
        circlePaint.setColor(0x5963e6d6);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(dp(1.7f));

        for (int i = 0; i < WAVE_POINTS; i++) {
            barLevels[i] = 0f;
            barTargets[i] = 0f;
        }
        for (int i = 0; i < RING_SEGMENTS; i++) {
            // For example, a draw of 0.5 gives a weight of 0.68 + 0.21 = 0.89.
            ringWeights[i] = 0.68f + nextRandom() * 0.42f;
            ringLevels[i] = 0.04f;
            ringTargets[i] = 0.04f;
        }
    }

    public void setActive(boolean value) {
        if (active != value) {
            active = value;
            if (value) {
                // Restarts the crest's travel phase, and zeroing lastLevelUpdate makes the next
                // onDraw regenerate targets at once instead of waiting up to 64 ms.
                activeStartTime = SystemClock.uptimeMillis();
                lastLevelUpdate = 0;
            }
        }

        // Runs even when the state did not change.
        updateBackground();
        invalidate();
    }

    public void setAudioLevel(float value) {
        // Kept in [0, 1]; while inactive the value is stored but no redraw is requested.
        audioLevel = clamp(value, 1f);
        if (active) {
            invalidate();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans at least 120 dp; MIRROR tiling repeats it reflected beyond that, and
        // onDraw slides it sideways.
        float width = Math.max(dp(120f), w * 0.72f);
        shader = new LinearGradient(0f, 0f, width, 0f,
                new int[]{CONSTANT_A,
                        CONSTANT_B,
                        CONSTANT_C,
                        CONSTANT_A},
                new float[]{0f, 0.34f, 0.68f, 1f}, Shader.TileMode.MIRROR);
        fillPaint.setShader(shader);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateBackground();

        long now = SystemClock.uptimeMillis();
        float width = getWidth();
        float height = getHeight();
        float centerX = width * 0.5f;
        float centerY = height * 0.5f;

        float circleRadius = dp(30f);

        float targetEnergy = active ? audioLevel : 0f;
        // Rises fast and falls slower: going from 0 toward 1, frames give 0.86, then 0.98; going
        // from 1 toward 0, frames give 0.56, then 0.31.
        animLevel += (targetEnergy - animLevel) * (targetEnergy > animLevel ? 0.86f : 0.44f);

        int circleAlpha = active ? 115 : 55;
        circlePaint.setAlpha(circleAlpha);
        canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);

        // Throttles target regeneration to once per 64 ms, while easing still runs every frame.
        if (active && (lastLevelUpdate == 0 || now - lastLevelUpdate >= 64)) {
            float seconds = (now - activeStartTime) / 1000f;
            float level = clamp(audioLevel, 1f);

            // Crest angle advancing 74 degrees per second, one full turn in about 4.9 s.
            float waveTravel = (seconds * 74f) % 360f;

            float barTotal = 0f;
            for (int i = 0; i < WAVE_POINTS; i++) {
                // Jitter lies in [0.24, 1.20], and about 6% of bars get an extra 0.38 spike.
                float jitter = 0.24f + nextRandom() * 0.96f;
                if (nextRandom() > 0.94f) {
                    jitter += 0.38f;
                }
                barTargets[i] = jitter;
                barTotal += jitter;
            }
            float barAverage = barTotal / WAVE_POINTS;
            // Levels at or below 0.06 give 0. A level of 0.53 maps to 0.5^1.65 ≈ 0.318, so wanted
            // ≈ 0.261.
            float shaped = (float) Math.pow(clamp((level - 0.06f) / 0.94f, 1f), 1.65f);
            float wanted = clamp(shaped * 0.82f, 0.82f);
            // Rescales the bars so that their mean equals wanted before clamping, keeping the
            // relative jitter.
            float barScale = barAverage > 0f ? wanted / barAverage : 0f;
            for (int i = 0; i < WAVE_POINTS; i++) {
                barTargets[i] = clamp(barTargets[i] * barScale, 1f);
            }

            for (int i = 0; i < RING_SEGMENTS; i++) {
                float ringAngle = i * (360f / RING_SEGMENTS);
                float diff = Math.abs(ringAngle - waveTravel);
                // Takes the shorter way around the circle: a segment at 5.625 degrees with the
                // crest at 350 gives 344.375, which becomes 15.625.
                diff = Math.min(diff, 360f - diff);
                // Triangular falloff: 1 at the crest, 0 at 78 degrees or more away; 15.625 degrees
                // gives about 0.8.
                float waveRingCrest = (float) Math.max(0f, 1f - diff / 78f);

                float ringJitter = nextRandom();
                float ringBase = RING_INNER_GAP + ringJitter * 0.5f;
                float ringCrest = waveRingCrest * 0.48f;
                // Spokes with jitter above 0.78 (about 22%) get a 0.32 spark on top.
                float ringSpark = ringJitter > 0.78f ? 0.32f : 0f;
                float ringEnergy = ringBase + ringCrest + ringSpark;

                float scaledRing = ringEnergy * ringWeights[i];
                ringTargets[i] = clamp(scaledRing * level, 1f);
            }
            lastLevelUpdate = now;
        }

        // The wave is drawn only while active and still audible; the ring below keeps fading out
        // after deactivation.
        if (active && !(animLevel <= 0.008f) && width > 0) {
            if (shader != null) {
                shaderMatrix.reset();
                // Slides the gradient by 0 to one full width, repeating every 3600 ms.
                shaderMatrix.setTranslate((now % 3600L) / 3600f * width, 0f);
                shader.setLocalMatrix(shaderMatrix);
            }

            float step = width / (WAVE_POINTS - 1);
            float amplitude = dp(34f);
            float pinch = 0.62f;

            wavePath.reset();
            for (int i = 0; i < WAVE_POINTS; i++) {
                float target = barTargets[i];
                // Easing happens only in this top-edge loop; the bottom loop reuses these values,
                // so the two edges stay mirror images.
                barLevels[i] += (target - barLevels[i]) * (target > barLevels[i] ? 0.58f : 0.28f);
                float normalizedX = i / (float) (WAVE_POINTS - 1);
                // Two Gaussian swells, each 0.135 wide, with a floor of 0.16; at x = 0.27 the
                // envelope is 1, and at x = 0.5 it is only about 0.21.
                float leftSwell = (float) Math.exp(-Math.pow((normalizedX - WAVE_PHASE_LAG) / 0.135f, 2));
                float rightSwell = (float) Math.exp(-Math.pow((normalizedX - 0.73f) / 0.135f, 2));
                float envelope = 0.16f + 0.84f * Math.max(leftSwell, rightSwell);

                // Tapers the wave to 0 at both ends; the 0.72 exponent widens the shoulders
                // compared with a plain sine.
                float invertedY = (float) Math.pow(Math.max(0.0, Math.sin(normalizedX * Math.PI)), 0.72);

                // The center dip scales the shape by 1 − 0.62 = 0.38 at x = 0.5, so the middle
                // height is about 0.08 of full, against about 0.80 at x = 0.27.
                float shape = invertedY * envelope
                        * (1f - pinch * (float) Math.exp(-Math.pow((normalizedX - 0.5f) / 0.115f, 2)));
                float amp = amplitude * barLevels[i] * shape;
                float x = i * step;
                float y = centerY - amp;
                if (i == 0) {
                    wavePath.moveTo(x, y);
                } else {
                    wavePath.lineTo(x, y);
                }
            }

            // Walks back from right to left along the bottom edge, so that closing the path yields
            // one filled outline.
            for (int i = WAVE_POINTS - 1; i >= 0; i--) {
                float normalizedX = i / (float) (WAVE_POINTS - 1);
                float leftSwell = (float) Math.exp(-Math.pow((normalizedX - WAVE_PHASE_LAG) / 0.135f, 2));
                float rightSwell = (float) Math.exp(-Math.pow((normalizedX - 0.73f) / 0.135f, 2));
                float envelope = 0.16f + 0.84f * Math.max(leftSwell, rightSwell);

                float invertedY = (float) Math.pow(Math.max(0.0, Math.sin(normalizedX * Math.PI)), 0.72);

                float shape = invertedY * envelope
                        * (1f - pinch * (float) Math.exp(-Math.pow((normalizedX - 0.5f) / 0.115f, 2)));
                float amp = amplitude * barLevels[i] * shape;
                float x = i * step;
                float y = centerY + amp;
                wavePath.lineTo(x, y);
            }
            wavePath.close();
            fillPaint.setStyle(Paint.Style.FILL);
            // Fill alpha grows from 32 at animLevel 0 to 90 at animLevel 1.
            fillPaint.setAlpha(Math.max(18, (int) (32 + animLevel * 58)));
            canvas.drawPath(wavePath, fillPaint);
        }

        if (animLevel > 0.015f) {
            for (int i = 0; i < RING_SEGMENTS; i++) {
                float target = ringTargets[i];
                // Spokes rise by 82% of the gap per frame and fall by 36%.
                ringLevels[i] += (target - ringLevels[i]) * (target > ringLevels[i] ? 0.82f : 0.36f);

                // Spokes start at the top (−90 degrees), go clockwise in screen coordinates, and
                // are 5.625 degrees apart.
                float sweepAngle = -90f + i * (360f / RING_SEGMENTS);
                double angleRadians = Math.toRadians(sweepAngle);
                float moduloX = (float) Math.cos(angleRadians);
                float moduloY = (float) Math.sin(angleRadians);
                float objectReference = ringLevels[i] * animLevel;

                float parentId = circleRadius + dp(RIM_GAP_DP);
                // Spoke length runs from 3.5 dp up to 32.5 dp as ringLevels times animLevel goes
                // from 0 to 1.
                float zType = parentId + dp(3.5f + objectReference * 29.0f);
                float mathPrecision = centerX + moduloX * parentId;
                float mathOffset = centerY + moduloY * parentId;
                float outRadius = centerX + moduloX * zType;
                float endY = centerY + moduloY * zType;

                float shaderPos = i / (float) RING_SEGMENTS;
                // Color phase offset by the spoke's position, so the color wheel rotates once
                // every 7200 ms.
                float shaderPhase = shaderPos + (now % 7200L) / 7200f;
                shaderPhase %= 1f;
                int ringColor;
                // Each third of the phase blends between two adjacent stops, with the local
                // fraction scaled to [0, 1].
                if (shaderPhase < 0.3333f) {
                    ringColor = blendColor(shaderPhase * 3f, CONSTANT_A, CONSTANT_B);
                } else if (shaderPhase < 0.6667f) {
                    ringColor = blendColor((shaderPhase - 0.3333f) * 3f, CONSTANT_B, CONSTANT_C);
                } else {
                    ringColor = blendColor((shaderPhase - 0.6667f) * 3f, CONSTANT_C, CONSTANT_A);
                }

                // Drops the alpha byte so that each paint can OR in its own.
                ringColor &= 0x00ffffff;
                // A wider, faint glow (alpha 0x30) is drawn first, underneath the solid line.
                glowPaint.setColor(0x30000000 | ringColor);
                glowPaint.setStrokeWidth(dp(5.8f + objectReference * 3.0f));
                canvas.drawLine(mathPrecision, mathOffset, outRadius, endY, glowPaint);

                // Line alpha runs from 150 to 255; a spoke level of 0.5 gives 202.
                int linePaintAlpha = (int) (150 + Math.min(1f, objectReference) * 105f);
                linePaint.setColor((linePaintAlpha << 24) | ringColor);
                linePaint.setStrokeWidth(dp(1.65f + objectReference * 1.55f));
                canvas.drawLine(mathPrecision, mathOffset, outRadius, endY, linePaint);
            }
        }

        // Keeps a repaint loop at about 30 fps while anything may still change on screen.
        if (active || animLevel > 0.015f || now < visibleUntil) {
            postInvalidateDelayed(32);
        }
    }

    // Refreshes the first ImageView next to this view while the service reports activity,
    // and for a short time afterwards.
    public final void updateBackground() {
        // Does nothing unless an activity, its service and the service's teamTalk field are all
        // present.
        MainActivity main = ThemeApplication.getCurrentActivity();
        if (main == null || main.getService() == null || main.getService().teamTalk == null) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        if (main.getService().isTransmitting()) {
            // While transmitting, this keeps pushing the deadline 2300 ms ahead.
            visibleUntil = now + 2300;
        } else if (now >= visibleUntil) {
            return;
        }

        // Searches the parent's subtree, so the ImageView found can be a sibling of this view or
        // nested inside one.
        if (getParent() instanceof ViewGroup) {
            ImageView imageView = findImageView((ViewGroup) getParent());
            if (imageView != null) {
                AvatarLoader.loadMemberAvatar(main, imageView);
            }
        }
    }

    /**
     * Depth-first search in child order; the root itself is not tested, and null is returned when
     * no ImageView exists.
     */
    public static ImageView findImageView(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
            if (child instanceof ViewGroup) {
                ImageView image = findImageView((ViewGroup) child);
                if (image != null) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Restricts to [0, max]; this expects max ≥ 0.
     */
    public static float clamp(float value, float max) {
        return Math.max(0f, Math.min(max, value));
    }

    /**
     * Interpolates each RGB channel linearly and forces the result opaque; value is expected in
     * [0, 1]. With channels 0x40 and 0xc0 and value 0.25, the result channel is 0x60.
     */
    public static int blendColor(float value, int firstColor, int secondColor) {
        int startRed = (firstColor >> 16) & 0xff;
        int startGreen = (firstColor >> 8) & 0xff;
        int startBlue = firstColor & 0xff;
        int endRed = (secondColor >> 16) & 0xff;
        int endGreen = (secondColor >> 8) & 0xff;
        int endBlue = secondColor & 0xff;
        int red = (int) (startRed + (endRed - startRed) * value);
        int green = (int) (startGreen + (endGreen - startGreen) * value);
        int blue = (int) (startBlue + (endBlue - startBlue) * value);
        return 0xff000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Converts dp to pixels; at density 2, 30 dp becomes 60 px.
     */
    public final float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    // Linear congruential generator returning a value in [0, 1].
    public final float nextRandom() {
        // Int overflow wraps modulo 2^32; the top 24 bits divided by 2^24 − 1 make both 0 and 1
        // reachable.
        randomSeed = randomSeed * 1664525 + 1013904223;
        return ((randomSeed >>> 8) & 0x00ffffff) / 16777215f;
    }
}
