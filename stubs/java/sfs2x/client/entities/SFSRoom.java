// Stand-in for the SmartFox client's SFSRoom (see README): a room as the server last described it.
package sfs2x.client.entities;

import java.io.Serializable;
import java.util.List;

public class SFSRoom implements Room, Serializable {

    private final int id;
    private final String name;
    private final String groupId;
    private final List<User> users;

    public SFSRoom(int id, String name, String groupId, List<User> users) {
        this.id = id;
        this.name = name;
        this.groupId = groupId;
        this.users = users;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getGroupId() { return groupId; }
    /**
     * Stays as sent; the real room updates its list as users enter and leave.
     */
    public List<User> getUserList() { return users; }
}
