package unnamed;

/**
 * Exception when low level text layout error occurred
 *
 */
public final
class StaticLayoutException extends Exception {

  /**
   * e must not be null, since its message is read. A null message shows as "null".
   */
  public
  StaticLayoutException(Exception e) {
    super("Error thrown initializing StaticLayout " + e.getMessage(), e);
  }

}
