// Stand-in for the SmartFox client's User (see README).
package sfs2x.client.entities;

import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

public interface User {

    int getId();

    int getPlayerId();

    List<UserVariable> getVariables();
}
