/*
 * Groups observer methods by event type and calls them through reflection. The constructor turns a
 * map from each observer method to its event type into one list of observers per event type.
 * dispatch takes one such list and invokes every entry on a receiver object, passing zero, one or
 * two arguments according to each observer's parameter count.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages and dispatches events to registered observers.
 */
public final class ObserverRegistry {
    public final HashMap observersByEvent;
    public final HashMap observerTypes;

    public ObserverRegistry(HashMap observerTypes) {
        this.observerTypes = observerTypes;
        this.observersByEvent = new HashMap();
        // Each key appears once in the source map, so a method joins exactly one list. Order
        // within a list follows HashMap iteration order and is not fixed.
        Iterator it = this.observerTypes.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            Map.Entry entry = (Map.Entry) it.next();
            EventType eventType = (EventType) entry.getValue();
            List<ObserverMethod> observers = (List) this.observersByEvent.get(eventType);
            if (observers == null) {
                observers = new ArrayList();
                this.observersByEvent.put(eventType, observers);
            }
            observers.add((ObserverMethod) entry.getKey());
        }
    }

    public static void dispatch(List<ObserverMethod> observers, ObserverEvent observedObject, EventType eventType, Object userData) {
        if (observers == null) {
            return;
        }
        // Observers are called from last to first, so the one added to a list most recently runs
        // first.
        for (int i = observers.size() - 1; i >= 0; i--) {
            ObserverMethod observer = (ObserverMethod) observers.get(i);
            Method method = observer.method;
            try {
                int paramCount = observer.paramCount;
                // userData is the receiver of each call. An observer with a parameter count above
                // two is skipped without being invoked.
                if (paramCount == 0) {
                    method.invoke(userData, null);
                } else if (paramCount != 1) {
                    if (paramCount == 2) {
                        method.invoke(userData, observedObject, eventType);
                    }
                } else {
                    method.invoke(userData, observedObject);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e2) {
                // A failure inside an observer is passed to MarginInsetsListener.throwRuntime. The
                // return then skips the observers earlier in the list that have not run yet.
                MarginInsetsListener.throwRuntime("Failed to call observer method", e2.getCause());
                return;
            }
        }
    }
}
