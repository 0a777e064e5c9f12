// Stand-in for the SmartFox client's user manager (see README): the users this client knows of.
package sfs2x.client.entities.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.User;

public class SFSUserManager {

    private final Map<Integer, User> users = new ConcurrentHashMap<>();

    public void addUser(User user) {
        users.put(user.getId(), user);
    }

    public void removeUser(User user) {
        users.remove(user.getId());
    }

    public User getUserById(int id) {
        return users.get(id);
    }

    public List<User> getUserList() {
        return new ArrayList<>(users.values());
    }
}
