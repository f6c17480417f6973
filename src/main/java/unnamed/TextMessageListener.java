/*
 * Single-method callback interface that receives a TextMessage.
 */
package unnamed;

import dk.galbemex.TextMessage;

public interface TextMessageListener {
   void onTextMessage(TextMessage message);
}
