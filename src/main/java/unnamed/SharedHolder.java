/*
 * Keeps one static ReentrantHelper, created when this class first loads.
 */
package unnamed;

public abstract class SharedHolder {
    public static final ReentrantHelper instance = new ReentrantHelper();
}
