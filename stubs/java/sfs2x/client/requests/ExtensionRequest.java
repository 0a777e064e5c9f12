// Stand-in for the SmartFox client's ExtensionRequest (see README): a command for the server's
// extension, sent to the server as it is; the server stand-in has one extension for all rooms.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;

import sfs2x.client.entities.Room;

public class ExtensionRequest implements Serializable {

    public final String cmd;
    public final SFSObject params;

    public ExtensionRequest(String cmd, SFSObject params) {
        this.cmd = cmd;
        this.params = params;
    }

    /**
     * Drops the room, which the real request uses to reach that room's extension.
     */
    public ExtensionRequest(String cmd, SFSObject params, Room room) {
        this(cmd, params);
    }
}
