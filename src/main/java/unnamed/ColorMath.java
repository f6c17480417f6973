package unnamed;

import android.graphics.Color;

/**
 * Color modification utilities.
 */
public abstract class ColorMath {
    static {
        new ThreadLocal<>();
    }

    /**
     * Converts CIE XYZ space to an sRGB color.
     *
     * @param x XYZ space X component
     * @param y XYZ space Y component
     * @param z XYZ space Z component
     * @return sRGB color.
     */
    public static int xyzToColor(double x, double y, double z) {
        // Inputs are on the 0–100 XYZ scale, hence /100; e.g. D65 white (95.047, 100, 108.883)
        // gives about 1.0 per channel, opaque white.
        double r = (x * 3.2406 + y * -1.5372 + z * -0.4986) / 100; // R
        double g = (x * -0.9689 + y * 1.8758 + z * 0.0415) / 100; // G
        double b = (x * 0.0557 + y * -0.2040 + z * 1.0570) / 100; // B

        // sRGB transfer curve: linear below 0.0031308, otherwise power 1/2.4.
        r = r > 0.0031308 ? 1.055 * Math.pow(r, 0.4166666666666667) - 0.055 : 12.92 * r;
        g = g > 0.0031308 ? 1.055 * Math.pow(g, 0.4166666666666667) - 0.055 : 12.92 * g;
        b = b > 0.0031308 ? 1.055 * Math.pow(b, 0.4166666666666667) - 0.055 : 12.92 * b;

        // Out-of-gamut values are clamped to 0–255 per channel.
        return Color.rgb(
                Math.max(0, Math.min((int) Math.round(r * 255.0), 255)),
                Math.max(0, Math.min((int) Math.round(g * 255.0), 255)),
                Math.max(0, Math.min((int) Math.round(b * 255.0), 255)));
    }

    /**
     * Composite two potentially translucent colors over each other.
     *
     * @param foregroundColor The color drawn on top
     * @param backgroundColor The background color
     * @return The composited color
     */
    public static int blendColors(int foregroundColor, int backgroundColor) {
        int bgA = Color.alpha(backgroundColor);
        int fgA = Color.alpha(foregroundColor);

        // E.g. fgA = bgA = 128: 127*127/255 = 63 with integer division, so resultA = 192.
        int resultA = 255 - (((255 - fgA) * (255 - bgA)) / 255);
        int resultR = blendChannel(
                Color.red(foregroundColor), fgA,
                Color.red(backgroundColor), bgA, resultA);
        int resultG = blendChannel(
                Color.green(foregroundColor), fgA,
                Color.green(backgroundColor), bgA, resultA);
        int resultB = blendChannel(
                Color.blue(foregroundColor), fgA,
                Color.blue(backgroundColor), bgA, resultA);

        return Color.argb(resultA, resultR, resultG, resultB);
    }

    public static int blendChannel(int fg, int fgA, int bg, int bgA, int resultA) {
        // A fully transparent result returns 0 instead of dividing by zero.
        return resultA == 0 ? 0
                : (((255 - fgA) * (bg * bgA) + fg * 255 * fgA) / (resultA * 255));
    }

    /**
     * Set the alpha component of {@code color} to be {@code alpha}.
     *
     * @param color Packed RGB value for a color
     * @param alpha The new alpha 8-bit value
     * @return Color
     */
    public static int withAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            MarginInsetsListener.throwState("alpha must be between 0 and 255.");
            return 0;
        }
        // Alpha 255 makes the packed int negative, as usual for ARGB.
        return (color & 0x00ffffff) | (alpha << 24);
    }

}
