package unnamed;

/**
 * An auth response: either a session, or a verification step with its id and where the code went.
 */
public final class MemberAuthResult {
    public final boolean requiresVerification;
    public final Object session;
    public final String verificationId;
    public final String verificationTarget;

    public MemberAuthResult(boolean requiresVerification, MemberSession session, String verificationId, String verificationTarget) {
        this.requiresVerification = requiresVerification;
        this.session = session;
        this.verificationId = verificationId;
        this.verificationTarget = verificationTarget;
    }
}
