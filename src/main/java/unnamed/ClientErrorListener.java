/*
 * Single-method callback that receives an int and a ClientErrorMsg.
 */
package unnamed;

import dk.galbemex.ClientErrorMsg;

public interface ClientErrorListener {
    void onClientError(int clientErrors, ClientErrorMsg mesg);
}
