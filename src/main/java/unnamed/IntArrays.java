/*
 * Builds a three-entry int table when the class loads, after copying the first three
 * EditTextUtils.values, with only the first entry set to 1.
 */
package unnamed;

public abstract class IntArrays {
    public static final int[] copyOfTable;

    static {
        int[] source = EditTextUtils.values;
        int[] arr = new int[3];
        System.arraycopy(source, 0, arr, 0, 3);
        int[] mask = new int[arr.length];
        try {
            mask[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        copyOfTable = mask;
    }
}
