package unnamed;

/**
 * Adds no members of its own to AbstractParcelable.
 */
public abstract class AbstractBase extends AbstractParcelable {}
