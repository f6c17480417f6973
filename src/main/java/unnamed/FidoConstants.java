/*
 * Loading the class runs the static block, which leaves defaultResult holding Boolean.FALSE.
 */
package unnamed;

public final class FidoConstants {
    public static final ValueHolder defaultResult;

    static {
        int size = AbstractEntrySet.DEFAULT_SIZE;
        Object[] elements = FidoValues.ELEMENTS;
        new FidoName("FIDO");
        defaultResult = new ValueHolder(Boolean.FALSE);
    }
}
