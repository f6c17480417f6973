/*
 * Abstract adapter base whose subclasses expose a parent JsonTypeAdapter through getParentNode.
 */
package unnamed;

public abstract class AbstractParentNode extends JsonTypeAdapter {
  public abstract JsonTypeAdapter getParentNode();
}
