/*
 * Callback interface with one method that hands an int and a User to its implementer.
 */
package unnamed;

import dk.galbemex.User;

public interface UserEventListener {
    void onUserChanged(int i, User user);
}
