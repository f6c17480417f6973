package unnamed;

import dk.galbemex.User;

/**
 * Event listener for users
 */
public
interface UserListener {
  void
  onUserUpdated(User user);

  /**
   * Takes no user, unlike onUserUpdated.
   */
  void
  onRefresh();

}
