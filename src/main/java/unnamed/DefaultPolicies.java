/*
 * Holds four shared KeyPolicy constants, pairing either no ApplicationKey or
 * ApplicationKey.DEFAULT with false or true; what the flag means lies in KeyPolicy.
 */
package unnamed;

public abstract class DefaultPolicies {
    public static final KeyPolicy nullLenient = new KeyPolicy((ApplicationKey) null, false);
    public static final KeyPolicy nullStrict = new KeyPolicy((ApplicationKey) null, true);
    public static final KeyPolicy defaultLenient;
    public static final KeyPolicy defaultStrict;

    static {
        // Built in the static block, after ApplicationKey.DEFAULT has been read.
        ApplicationKey defaultKey = ApplicationKey.DEFAULT;
        defaultLenient = new KeyPolicy(defaultKey, false);
        defaultStrict = new KeyPolicy(defaultKey, true);
    }

}
