/*
 * Binder carrying a ChatHost reference so that a bound caller can reach that object directly.
 */
package unnamed;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    public final ChatHost service;

    public ServiceBinder(ChatHost service) {
        this.service = service;
    }
}
