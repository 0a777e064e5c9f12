// Stand-in for the game's SmartFoxServer and its extension (see README); run it with a port.
// It takes any login, seats each user in its zone's room, relays chat, and answers an extension
// request with the same cmd and params. It speaks the client stand-in's own wire format.
package com.smartfoxserver.v2;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.SFSRoom;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PrivateMessageRequest;
import sfs2x.client.requests.PublicMessageRequest;

/**
 * Each connection gets its own thread, and every change to shared state and every send happens
 * under this object's lock, so events to one client never interleave. Unlike the real server, it
 * checks no password and runs no extension code. Each zone has exactly one room, and every user
 * who logs in is seated there at once.
 */
public class SmartFoxServer {

    private static class Session {
        ObjectOutputStream out;
        int id;
        int seat;
        String name;
        GameRoom room;
    }

    private static class GameRoom {
        final int id;
        final String name;
        final List<Session> members = new ArrayList<>();

        GameRoom(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Map<String, GameRoom> zones = new HashMap<>();
    private final Map<Integer, Session> sessions = new HashMap<>();
    private int lastUserId;

    public static void main(String[] args) throws IOException {
        ServerSocket server = new SmartFoxServer().start(Integer.parseInt(args[0]));
        System.out.println("SmartFox stand-in listening on port " + server.getLocalPort());
    }

    /** Listens on the loopback address at port (0 for a free one) until the socket is closed. */
    public ServerSocket start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                }
            } catch (IOException closed) {
                // no more connections
            }
        }).start();
        return server;
    }

    private void serve(Socket socket) {
        Session me = new Session();
        try (socket) {
            me.out = new ObjectOutputStream(socket.getOutputStream());
            me.out.flush();
            ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            while (true) {
                handle(me, in.readObject());
            }
        } catch (IOException | ClassNotFoundException e) {
            // the client is gone
        } finally {
            leave(me);
        }
    }

    private synchronized void handle(Session me, Object request) {
        if (request instanceof LoginRequest) {
            LoginRequest login = (LoginRequest) request;
            me.id = ++lastUserId;
            me.name = login.userName;
            // The real server refuses a login to a zone it does not define. Here any zone name
            // gets a room on first use, and rooms are numbered in the order they are created, so
            // the first zone's room is 1 and the next is 2.
            me.room = zones.computeIfAbsent(login.zoneName, zone -> new GameRoom(zones.size() + 1, zone));
            me.seat = 1;
            while (seatTaken(me.room, me.seat)) {
                me.seat++;
            }
            sessions.put(me.id, me);
            send(me, "login", "user", user(me, me), "data", SFSObject.newInstance());
            me.room.members.add(me);
            for (Session other : me.room.members) {
                if (other == me) {
                    send(me, "roomJoin", "room", room(me.room, me));
                } else {
                    send(other, "userEnterRoom", "user", user(me, other), "room", room(me.room, other));
                }
            }
        } else if (request instanceof ExtensionRequest) {
            ExtensionRequest ext = (ExtensionRequest) request;
            send(me, "extensionResponse", "cmd", ext.cmd, "params", ext.params);
        } else if (request instanceof PublicMessageRequest) {
            for (Session to : me.room.members) {
                send(to, "publicMessage", "sender", user(me, to), "room", room(me.room, to),
                        "message", ((PublicMessageRequest) request).message);
            }
        } else if (request instanceof PrivateMessageRequest) {
            PrivateMessageRequest msg = (PrivateMessageRequest) request;
            Session recipient = sessions.get(msg.recipientId);
            if (recipient != null) {
                send(recipient, "privateMessage", "sender", user(me, recipient), "message", msg.message);
                if (recipient != me) {
                    send(me, "privateMessage", "sender", user(me, me), "message", msg.message);
                }
            }
        }
    }

    private synchronized void leave(Session me) {
        if (me.room != null) {
            me.room.members.remove(me);
            sessions.remove(me.id);
            for (Session other : me.room.members) {
                send(other, "userExitRoom", "user", user(me, other), "room", room(me.room, other));
            }
        }
    }

    private static boolean seatTaken(GameRoom room, int seat) {
        return room.members.stream().anyMatch(s -> s.seat == seat);
    }

    private static SFSUser user(Session s, Session to) {
        return new SFSUser(s.id, s.name, s.seat, List.of(new UserVariable("nickname", s.name)), s == to);
    }

    private static SFSRoom room(GameRoom r, Session to) {
        List<User> users = r.members.stream().<User>map(s -> user(s, to)).toList();
        return new SFSRoom(r.id, r.name, "default", users);
    }

    private static void send(Session to, String type, Object... args) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            arguments.put((String) args[i], args[i + 1]);
        }
        try {
            to.out.writeObject(new BaseEvent(type, arguments));
            to.out.reset();
            to.out.flush();
        } catch (IOException e) {
            // its own thread drops it
        }
    }
}
