// Stand-in for the voice client SDK (package dk.galbemex): written from the project's callers only.
package dk.galbemex;

/** Error text of a refused command or a failed connection. */
public class ClientErrorMsg {
    public String szErrorMsg;
}
