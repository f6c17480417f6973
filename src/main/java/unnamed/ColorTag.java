/*
 * Immutable value of two ints and a name, where a null name becomes "cyan".
 */
package unnamed;

public final class ColorTag {
   public final int red;
   public final String name;
   public final int alpha;

   /**
    * Parameter order is red, alpha, name, so alpha is the second argument.
    */
   public ColorTag(int red, int alpha, String name) {
      this.red = red;
      String resolvedName;
      if (name == null) {
         resolvedName = "cyan";
      } else {
         resolvedName = name;
      }

      this.name = resolvedName;
      this.alpha = alpha;
   }
}
