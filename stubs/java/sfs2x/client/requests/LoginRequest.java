// Stand-in for the SmartFox client's LoginRequest (see README): sent to the server as it is; the
// server stand-in takes any login, so the password and params don't travel.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.Serializable;

public class LoginRequest implements Serializable {

    public final String userName;
    public final String zoneName;

    public LoginRequest(String userName, String password, String zoneName, SFSObject params) {
        this.userName = userName;
        this.zoneName = zoneName;
    }
}
