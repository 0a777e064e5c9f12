// Stand-in for the SmartFox client's Room (see README).
package sfs2x.client.entities;

import java.util.List;

public interface Room {

    int getId();

    String getName();

    String getGroupId();

    List<User> getUserList();
}
