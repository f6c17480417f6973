/*
 * Converts colors between packed sRGB ints and the CAM16 appearance model, keeping hue, chroma, J
 * and the CAM16-UCS J*, a*, b* in final fields. fromInt runs the forward model under
 * ViewingConditions.DEFAULT: it linearizes the channels, projects them through XYZ into CAM16 RGB,
 * adapts and compresses them, then derives the opponent axes, hue, J and chroma. fromJch builds an
 * instance from a given J, C and hue. viewedInSrgb runs the model backward under the conditions
 * passed in, so a round trip comes back near the start only when those conditions match DEFAULT.
 */
package unnamed;

import android.graphics.Color;

public final class Cam16 {

    /**
     * hue is in degrees; astar and bstar are M* split by the cosine and sine of hue, stored
     * alongside jstar.
     */
    public final float hue, chroma, j, jstar, astar, bstar;

    public Cam16(float hue, float chroma, float j, float jstar, float astar, float bstar) {
        this.hue = hue;
        this.chroma = chroma;
        this.j = j;
        this.jstar = jstar;
        this.astar = astar;
        this.bstar = bstar;
    }

    /**
     * Alpha is ignored, so only red, green and blue enter the model, and each matrix product is
     * written out row by row.
     */
    public static Cam16 fromInt(int color) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        float redL = ColorConversions.linearized(Color.red(color));
        float greenL = ColorConversions.linearized(Color.green(color));
        float blueL = ColorConversions.linearized(Color.blue(color));
        float[][] srgbToXyz = ColorConversions.SRGB_TO_XYZ;
        float x = srgbToXyz[0][0] * redL + srgbToXyz[0][1] * greenL + srgbToXyz[0][2] * blueL;
        float y = srgbToXyz[1][0] * redL + srgbToXyz[1][1] * greenL + srgbToXyz[1][2] * blueL;
        float z = srgbToXyz[2][0] * redL + srgbToXyz[2][1] * greenL + srgbToXyz[2][2] * blueL;
        float[][] xyzToCam16Rgb = ColorConversions.XYZ_TO_CAM16RGB;
        float rC = xyzToCam16Rgb[0][0] * x + xyzToCam16Rgb[0][1] * y + xyzToCam16Rgb[0][2] * z;
        float gC = xyzToCam16Rgb[1][0] * x + xyzToCam16Rgb[1][1] * y + xyzToCam16Rgb[1][2] * z;
        float bC = xyzToCam16Rgb[2][0] * x + xyzToCam16Rgb[2][1] * y + xyzToCam16Rgb[2][2] * z;
        float rD = viewingConditions.rgbD[0] * rC;
        float gD = viewingConditions.rgbD[1] * gC;
        float bD = viewingConditions.rgbD[2] * bC;
        // Compression runs on the magnitude and the sign is put back below, so a negative adapted
        // channel gives the negated response of its positive mirror.
        float rAF = (float) Math
                .pow(viewingConditions.fl * Math.abs(rD) / 100.0D, 0.42D);
        float gAF = (float) Math
                .pow(viewingConditions.fl * Math.abs(gD) / 100.0D, 0.42D);
        float bAF = (float) Math
                .pow(viewingConditions.fl * Math.abs(bD) / 100.0D, 0.42D);
        float rA = Math.signum(rD) * 400.0F * rAF / (rAF + 27.13F);
        float gA = Math.signum(gD) * 400.0F * gAF / (gAF + 27.13F);
        float bA = Math.signum(bD) * 400.0F * bAF / (bAF + 27.13F);
        // a and b are the opponent axes that set hue; p2 is the achromatic response behind J, and
        // u feeds the chroma denominator.
        float a = (float) (11.0D * rA + -12.0D * gA + bA) / 11.0F;
        float b = (float) (rA + gA - 2.0D * bA) / 9.0F;
        float u = (20.0F * rA + 20.0F * gA + 21.0F * bA) / 20.0F;
        float p2 = (40.0F * rA + 20.0F * gA + bA) / 20.0F;
        float atan2 = (float) Math.atan2(b, a);
        float atanDegrees = atan2 * 180.0F / 3.1415927F;
        // atan2 gives -180 to 180 degrees, so negative angles get 360 added, e.g. -30 becomes 330.
        float hue =
                atanDegrees < 0.0F ? atanDegrees + 360.0F : atanDegrees >= 360.0F ? atanDegrees - 360.0F : atanDegrees;
        float hueRadians = hue * 3.1415927F / 180.0F;
        float ac = p2 * viewingConditions.nbb;
        // An ac equal to aw gives a ratio of 1 and j of 100; an ac of 0 gives j of 0.
        float j = 100.0F * (float) Math.pow(ac / viewingConditions.aw, viewingConditions.c * viewingConditions.z);
        Math.sqrt(j / 100.0F);
        // Hues under 20.14 are shifted by 360, which leaves the cosine unchanged, so eHue agrees
        // with the unshifted formula in viewedInSrgb.
        float huePrime = (float) (hue < 20.14D ? 360.0F + hue : hue);
        float eHue = 0.25F * (float) (Math.cos(huePrime * Math.PI / 180.0D + 2.0D) + 3.8D);
        float p1 = 50000.0F / 13.0F * eHue * viewingConditions.nc * viewingConditions.ncb;
        float t =
                p1 * (float) Math.sqrt(a * a + b * b) / (u + 0.305F);
        float alpha =
                (float) Math.pow(t, 0.9D) * (float) Math.pow(1.64D - Math.pow(0.29D, viewingConditions.n), 0.73D);
        // With j of 0 the square root is 0, so chroma is 0.
        float c = alpha * (float) Math.sqrt(j / 100.0D);
        Math.sqrt(alpha * viewingConditions.c / (viewingConditions.aw + 4.0F));
        // M* = ln(1 + 0.0228 M) / 0.0228 with M = c times fLRoot; 43.85965 is 1/0.0228.
        float mstar = (float) Math.log(viewingConditions.fLRoot * c * 0.0228F + 1.0F) * 43.85965F;
        float astar = mstar * (float) Math.cos(hueRadians);
        float bstar = mstar * (float) Math.sin(hueRadians);
        // J* = 1.7J / (1 + 0.007J); j = 50 gives 85 / 1.35 ≈ 62.96.
        return new Cam16(hue, c, j, 1.7F * j / (0.007F * j + 1.0F), astar, bstar);
    }

    /**
     * Stores J, C and hue without checking them; the default conditions are used only to turn C
     * into M through fLRoot for the UCS values.
     */
    public static Cam16 fromJch(float j, float c, float h) {
        ViewingConditions viewingConditions = ViewingConditions.DEFAULT;
        double jRatio = j / 100.0D;
        Math.sqrt(jRatio);
        float m = viewingConditions.fLRoot * c;
        Math.sqrt(c / (float) Math.sqrt(jRatio) * viewingConditions.c / (viewingConditions.aw + 4.0F));
        float mstar = (float) Math.log(m * 0.0228D + 1.0D) * 43.85965F;
        double hueRadians = 3.1415927F * h / 180.0F;
        float astar = mstar * (float) Math.cos(hueRadians);
        float bstar = mstar * (float) Math.sin(hueRadians);
        return new Cam16(h, c, j, 1.7F * j / (0.007F * j + 1.0F), astar, bstar);
    }

    /**
     * Reverses fromInt: chroma and J give alpha, t and the achromatic response, and hue splits
     * them into a and b. Then compression, the rgbD scaling and the CAM16 matrix are undone before
     * ColorMath.xyzToColor packs the result.
     */
    public final int viewedInSrgb(ViewingConditions viewingConditions) {
        // Zero chroma or zero J sets alpha to 0 instead of dividing by sqrt(0), which zeroes t and
        // the gamma numerator and leaves a and b at 0.
        float alpha = chroma == 0.0F || j == 0.0F
                      ? 0.0F
                      : chroma / (float) Math.sqrt(j / 100.0D);
        float t = (float) Math
                .pow(
                        alpha / Math.pow(1.64D - Math.pow(0.29D, viewingConditions.n), 0.73D),
                        1.0D / 0.9D);
        float hRad = hue * 3.1415927F / 180.0F;
        float eHue = 0.25F * (float) (Math.cos(2.0D + hRad) + 3.8D);
        float ac =
                viewingConditions.aw * (float) Math
                        .pow(
                                j / 100.0D,
                                1.0D / viewingConditions.c / viewingConditions.z);
        float p1 = eHue * (50000.0F / 13.0F) * viewingConditions.nc * viewingConditions.ncb;
        float p2 = ac / viewingConditions.nbb;
        float hSin = (float) Math.sin(hRad);
        float hCos = (float) Math.cos(hRad);
        float gamma = 23.0F * (p2 + 0.305F) * t / (23.0F * p1 + 11.0F * t * hCos + 108.0F * t * hSin);
        float a = gamma * hCos;
        float b = gamma * hSin;
        float rA = (460.0F * p2 + 451.0F * a + 288.0F * b) / 1403.0F;
        float gA = (460.0F * p2 + -891.0F * a + -261.0F * b) / 1403.0F;
        float bA = (460.0F * p2 + -220.0F * a + -6300.0F * b) / 1403.0F;
        // Inverts 400x/(x + 27.13); when |rA| exceeds 400 the ratio turns negative and max clamps
        // it to 0, so that channel becomes 0.
        float rCBase = (float) Math.max(0.0D, 27.13D * Math.abs(rA) / (400.0D - Math.abs(rA)));
        float rC = Math.signum(rA) * (100.0F / viewingConditions.fl) * (float) Math
                .pow(rCBase, 1.0D / 0.42D);
        float gCBase = (float) Math.max(0.0D, 27.13D * Math.abs(gA) / (400.0D - Math.abs(gA)));
        float gC = Math.signum(gA) * (100.0F / viewingConditions.fl) * (float) Math
                .pow(gCBase, 1.0D / 0.42D);
        float bCBase = (float) Math.max(0.0D, 27.13D * Math.abs(bA) / (400.0D - Math.abs(bA)));
        float bC = Math.signum(bA) * (100.0F / viewingConditions.fl) * (float) Math
                .pow(bCBase, 1.0D / 0.42D);
        float rF = rC / viewingConditions.rgbD[0];
        float gF = gC / viewingConditions.rgbD[1];
        float bF = bC / viewingConditions.rgbD[2];
        float[][] cam16RgbToXyz = ColorConversions.CAM16RGB_TO_XYZ;
        float x = cam16RgbToXyz[0][0] * rF + cam16RgbToXyz[0][1] * gF + cam16RgbToXyz[0][2] * bF;
        float y = cam16RgbToXyz[1][0] * rF + cam16RgbToXyz[1][1] * gF + cam16RgbToXyz[1][2] * bF;
        float z = cam16RgbToXyz[2][0] * rF + cam16RgbToXyz[2][1] * gF + cam16RgbToXyz[2][2] * bF;
        return ColorMath.xyzToColor(x, y, z);
    }
}
