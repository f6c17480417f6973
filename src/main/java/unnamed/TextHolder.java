/*
 * Gson ObjectConstructor whose construct always throws a JsonIOException carrying the stored text;
 * mode 1 turns a null text into an empty string, and other modes keep it as given.
 */
package unnamed;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

public final class TextHolder implements ObjectConstructor {
   public final String text;

   public TextHolder(int mode, String text) {
      switch (mode) {
         case 1:
            this.text = text == null ? "" : text;
            return;
         default:
            this.text = text;
            return;
      }
   }

   @Override
   public Object construct() {
      throw new JsonIOException(this.text);
   }
}
