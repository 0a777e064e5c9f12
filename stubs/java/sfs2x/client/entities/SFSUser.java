// Stand-in for the SmartFox client's SFSUser (see README): a user as the server described it to
// this client; playerId is the user's seat in its room.
package sfs2x.client.entities;

import java.io.Serializable;
import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

public class SFSUser implements User, Serializable {

    private final int id;
    private final String name;
    private final int playerId;
    private final List<UserVariable> variables;
    private final boolean me;

    public SFSUser(int id, String name, int playerId, List<UserVariable> variables, boolean me) {
        this.id = id;
        this.name = name;
        this.playerId = playerId;
        this.variables = variables;
        this.me = me;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public int getPlayerId() { return playerId; }
    public List<UserVariable> getVariables() { return variables; }
    public boolean isItMe() { return me; }

    @Override
    public String toString() {
        return "[User: " + name + ", Id: " + id + "]";
    }
}
