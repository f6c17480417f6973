/*
 * Holds one shared DefaultRegistry, created when the class loads.
 */
package unnamed;

public abstract class Registry {

    public static final DefaultRegistry instance = new DefaultRegistry();

}
