/*
 * Callback interface that receives a single User object.
 */
package unnamed;

import dk.galbemex.User;

public interface UserCallback2 {
    void onUserReceived(User user);
}
