// Stand-in for the SmartFox client's PrivateMessageRequest (see README): sent to the server as it is.
package sfs2x.client.requests;

import java.io.Serializable;

public class PrivateMessageRequest implements Serializable {

    public final String message;
    public final int recipientId;

    public PrivateMessageRequest(String message, int recipientId) {
        this.message = message;
        this.recipientId = recipientId;
    }
}
