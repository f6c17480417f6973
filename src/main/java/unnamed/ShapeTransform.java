/*
 * Rotates the path, then shifts it by size*fraction along x and by 0 along y, because sin 90° is 1
 * and sin 0° is 0; size 10 and fraction 0.5 give (5, 0).
 */
package unnamed;

public final class ShapeTransform extends ShapeTreatment {
   @Override
   public final void applyTo(PathCanvas path, float fraction, float size) {
      path.rotate(size * fraction, 180.0F, 90.0F);
      double sin = Math.sin(Math.toRadians(90.0D));
      double sizeValue = (double) size;
      double fractionValue = (double) fraction;
      float x = (float) (sin * sizeValue * fractionValue);
      float y = (float) (Math.sin(Math.toRadians(0.0D)) * sizeValue * fractionValue);
      path.translate(x, y);
   }
}
