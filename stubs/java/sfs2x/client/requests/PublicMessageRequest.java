// Stand-in for the SmartFox client's PublicMessageRequest (see README): a message for everyone in
// the sender's room, sent to the server as it is.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;

import sfs2x.client.entities.Room;

public class PublicMessageRequest implements Serializable {

    public final String message;

    /**
     * Params and room are dropped; the real request carries both.
     */
    public PublicMessageRequest(String message, SFSObject params, Room room) {
        this.message = message;
    }
}
