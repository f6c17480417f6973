/*
 * Base for handlers of TTMessage values, keeping a fixed target object for subclasses.
 */
package unnamed;

import dk.galbemex.TTMessage;

public abstract class TtMessageHandler {
    public final Object target;

    public TtMessageHandler(Object target) {
        this.target = target;
    }

    public abstract void handle(TTMessage message);
}
