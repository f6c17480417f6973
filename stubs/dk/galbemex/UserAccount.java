// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** The account a user logged in with: rights bits and type (1 default, 2 administrator). */
public class UserAccount {
    public int uUserType, uUserRights;
}
