/*
 * Single-method callback that receives one User, usable as a lambda target.
 */
package unnamed;

import dk.galbemex.User;

public interface UserCallback3 {
    void onUser(User user);
}
