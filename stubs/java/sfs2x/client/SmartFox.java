// Stand-in for the SmartFoxServer 2X Java client (see README): talks to the server stand-in over
// TCP, keeps the rooms and users that its events describe, and hands each event to the listeners
// of its type. Requests and events travel as serialized Java objects.
package sfs2x.client;

import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.managers.SFSRoomManager;
import sfs2x.client.entities.managers.SFSUserManager;

public class SmartFox {

    private final Map<String, List<IEventListener>> listeners = new ConcurrentHashMap<>();
    private volatile Socket socket;
    private volatile ObjectOutputStream out;
    private volatile boolean disconnecting;
    private volatile SFSRoomManager roomManager = new SFSRoomManager();
    private volatile SFSUserManager userManager = new SFSUserManager();
    private volatile User mySelf;

    /**
     * The debug flag is ignored here, whereas the real client turns on debug logging with it.
     */
    public SmartFox(boolean debug) {
    }

    /**
     * Does nothing here, unlike the real client, where it switches debug logging on or off.
     */
    public void setDebug(boolean debug) {
    }

    public void addEventListener(String type, IEventListener listener) {
        listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * Connects on the calling thread and fires the connection event before returning, whereas the
     * real connect returns at once and reports the outcome later.
     */
    public void connect(String host, int port) {
        Socket s;
        try {
            s = new Socket(host, port);
            out = new ObjectOutputStream(s.getOutputStream());
            out.flush();
        } catch (IOException e) {
            dispatch(new BaseEvent("connection", Map.of("success", false)));
            return;
        }
        socket = s;
        disconnecting = false;
        dispatch(new BaseEvent("connection", Map.of("success", true)));
        new Thread(() -> read(s), "SmartFox").start();
    }

    private void read(Socket s) {
        try (s; ObjectInputStream in = new ObjectInputStream(s.getInputStream())) {
            while (true) {
                receive((BaseEvent) in.readObject());
            }
        } catch (IOException | ClassNotFoundException e) {
            // the connection is gone
        }
        socket = null;
        mySelf = null;
        roomManager = new SFSRoomManager();
        userManager = new SFSUserManager();
        // Only a manual or unknown reason arises here; the real client can also report idle, kick
        // and ban.
        dispatch(new BaseEvent("connectionLost", Map.of("reason", disconnecting ? "manual" : "unknown")));
    }

    private void receive(BaseEvent event) {
        Map<String, Object> args = event.getArguments();
        if (args.get("room") instanceof Room) {
            Room room = (Room) args.get("room");
            roomManager.addRoom(room);
            room.getUserList().forEach(userManager::addUser);
        }
        User user = (User) args.get("user");
        if (event.getType().equals("userExitRoom")) {
            userManager.removeUser(user);
        } else if (user != null) {
            userManager.addUser(user);
        }
        if (event.getType().equals("login")) {
            mySelf = user;
        }
        dispatch(event);
    }

    private void dispatch(BaseEvent event) {
        for (IEventListener listener : listeners.getOrDefault(event.getType(), List.of())) {
            try {
                listener.dispatch(event);
            } catch (SFSException e) {
                e.printStackTrace();
            }
        }
    }

    public void send(Serializable request) {
        try {
            synchronized (out) {
                out.writeObject(request);
                out.reset();
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        Socket s = socket;
        if (s != null) {
            disconnecting = true;
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public SFSRoomManager getRoomManager() {
        return roomManager;
    }

    public SFSUserManager getUserManager() {
        return userManager;
    }

    public User getMySelf() {
        return mySelf;
    }

    public Room getRoomById(int id) {
        return roomManager.getRoomById(id);
    }

    public Room getRoomByName(String name) {
        return roomManager.getRoomByName(name);
    }

    public void removeJoinedRoom(Room room) {
        roomManager.removeRoom(room);
    }
}
