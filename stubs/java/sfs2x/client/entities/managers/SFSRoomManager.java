// Stand-in for the SmartFox client's room manager (see README): the rooms this client is in.
package sfs2x.client.entities.managers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;

public class SFSRoomManager {

    private final Map<Integer, Room> rooms = new ConcurrentHashMap<>();

    public void addRoom(Room room) {
        rooms.put(room.getId(), room);
    }

    public void removeRoom(Room room) {
        rooms.remove(room.getId());
    }

    public boolean containsRoom(int id) {
        return rooms.containsKey(id);
    }

    public Room getRoomById(int id) {
        return rooms.get(id);
    }

    public Room getRoomByName(String name) {
        return rooms.values().stream().filter(r -> r.getName().equals(name)).findFirst().orElse(null);
    }

    public List<Room> getUserRooms(User user) {
        return rooms.values().stream()
                .filter(r -> r.getUserList().stream().anyMatch(u -> u.getId() == user.getId())).toList();
    }
}
