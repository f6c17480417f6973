package unnamed;

/**
 * Holder of shared static helpers; BaseTask and LegacyInsetsBase extend it.
 */
public abstract class ColorMatrices {
}
