/*
 * An abstract type that declares nothing and only extends ColorMatrices.
 */
package unnamed;

public abstract class LegacyInsetsBase extends ColorMatrices {
}
