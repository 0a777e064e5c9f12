/*
 * Runs the game's SFSClient against the SmartFoxServer under stubs on a free loopback port, with a
 * fresh Myth activity for each test. What the game's client receives is read back as events it
 * hands to the native side through NativeLog. A second player, a plain SmartFox client feeding a
 * queue, shows what the server sends to others in the room. Setup starts the server before the
 * activity. Teardown disconnects the game and every extra client before closing the server socket.
 */
package org.aldatix.myth;

import static org.aldatix.myth.NativeLog.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.smartfoxserver.v2.SmartFoxServer;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.requests.LoginRequest;

@RunWith(RobolectricTestRunner.class)
public class SFSClientTest {

    private ServerSocket server;
    private ActivityController<Myth> game;
    /**
     * These are clients opened by secondPlayer, kept so teardown can disconnect each one.
     */
    private final List<SmartFox> others = new ArrayList<>();

    @Before
    public void startServerAndGame() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back with getLocalPort.
        server = new SmartFoxServer().start(0);
        game = Robolectric.buildActivity(Myth.class).setup();
    }

    @After
    public void stop() throws Exception {
        // SFSClient is reached through static methods, so its connection is dropped here and not
        // carried into the next test.
        SFSClient.disconnectNet();
        others.forEach(SmartFox::disconnect);
        // Closing the socket makes accept throw, which ends the server's accept loop.
        server.close();
    }

    /** Connects the game and logs it in as name; returns the room it joined. */
    private JSONObject logIn(String name) throws Exception {
        SFSClient.connect("127.0.0.1", server.getLocalPort());
        assertTrue(event("connection").getBoolean("success"));
        SFSClient.sendLoginRequest(name, "secret", "Myth", 1);
        // Login is consumed unchecked; waiting for it keeps the room join that follows in order.
        event("login");
        return event("roomJoin").getJSONObject("room");
    }

    /** Logs a second player in on a SmartFox client of its own; returns what it is sent. */
    private BlockingQueue<BaseEvent> secondPlayer(String name) throws Exception {
        SmartFox other = new SmartFox(true);
        others.add(other);
        BlockingQueue<BaseEvent> events = new LinkedBlockingQueue<>();
        // Listeners are added before connect, so no event of these types can be missed; events of
        // any other type are never queued.
        for (String type : List.of("login", "publicMessage", "privateMessage", "userExitRoom")) {
            other.addEventListener(type, events::add);
        }
        other.connect("127.0.0.1", server.getLocalPort());
        // The player logs in with no password to the game's zone, and the server keeps one room
        // per zone, so both players share a room.
        other.send(new LoginRequest(name, null, "Myth", SFSObject.newInstance()));
        // The login event is taken off the queue, so callers start reading after it.
        next(events, "login");
        return events;
    }

    /**
     * Events of other types are discarded until one of type arrives. Each poll waits up to 5 s, so
     * a stream of other events can stretch the wait, and 5 s of silence fails the test.
     */
    private static BaseEvent next(BlockingQueue<BaseEvent> events, String type) throws InterruptedException {
        BaseEvent event;
        do {
            event = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("no " + type, event);
        } while (!event.getType().equals(type));
        return event;
    }

    @Test
    public void connectReportsSuccessAndFailure() throws Exception {
        SFSClient.connect("127.0.0.1", server.getLocalPort());
        assertTrue(event("connection").getBoolean("success"));

        // A port whose socket was just closed has no listener, so this connect is refused. The
        // refusal must arrive as success false and not as an exception.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        SFSClient.connect("127.0.0.1", closed.getLocalPort());
        assertFalse(event("connection").getBoolean("success"));
    }

    @Test
    public void loginGivesTheUserAndTheRoomJoined() throws Exception {
        SFSClient.connect("127.0.0.1", server.getLocalPort());
        event("connection");
        SFSClient.sendLoginRequest("ann", "secret", "Myth", 3);

        JSONObject user = event("login").getJSONObject("user");
        assertEquals("ann", user.getString("User"));
        // The Id in the event must match what SFSClient reports as its own user id.
        assertEquals(SFSClient.getMyUserId(), user.getInt("Id"));
        assertTrue(user.getBoolean("isMe"));
        JSONObject room = event("roomJoin").getJSONObject("room");
        // With one room joined, getJoinedRooms equals that room's name.
        assertEquals(SFSClient.getJoinedRooms(), room.getString("Room"));
        assertEquals("default", room.getString("GroupId"));
        assertTrue(SFSClient.checkRoomById(room.getInt("Id")));
    }

    @Test
    public void extensionMessagesGoAsSFSObjectsAndComeBackAsJson() throws Exception {
        int roomId = logIn("ann").getInt("Id");

        // The next extensionResponse is expected to be for "play", which shows that text that is
        // not valid JSON sends nothing the server echoes.
        SFSClient.sendExtensionMessage("broken", "{\"a\":");
        SFSClient.sendExtensionMessage("play", "{\"card\":{\"suit\":\"h\",\"ranks\":[1,true,2.5,[\"x\"]]},"
                + "\"n\":5,\"big\":12345678901,\"d\":0.5,\"ok\":false,\"s\":\"hi\"}");
        JSONObject echo = event("extensionResponse");
        assertEquals("play", echo.getString("cmd"));
        // Every leaf comes back as a string: 5 becomes "5", false becomes "false" and 0.5 becomes
        // "0.5". 12345678901, larger than an int's 2147483647, comes back as "1.2345678901E10",
        // the way Java prints a double. Nested objects and arrays keep their shape.
        assertEquals(new JSONObject("{\"card\":{\"suit\":\"h\",\"ranks\":[\"1\",\"true\",\"2.5\",[\"x\"]]},"
                + "\"n\":\"5\",\"big\":\"1.2345678901E10\",\"d\":\"0.5\",\"ok\":\"false\",\"s\":\"hi\"}").toString(),
                echo.getJSONObject("params").toString());

        SFSClient.sendExtensionRoomMessage("ready", null, roomId);
        // Null params come back as an empty string, not as an empty object.
        assertEquals("{\"cmd\":\"ready\",\"params\":\"\"}", event("extensionResponse").toString());
        SFSClient.sendExtensionRoomMessage("seat", "{\"n\":2}", roomId);
        // Room messages round-trip the same way, so 2 comes back as "2".
        assertEquals("2", event("extensionResponse").getJSONObject("params").getString("n"));
    }

    @Test
    public void chatReachesTheRoomAndTheRecipient() throws Exception {
        // bob logs in first, so he is already in the room when ann joins and will get her public
        // message.
        BlockingQueue<BaseEvent> bob = secondPlayer("bob");
        JSONObject room = logIn("ann");

        SFSClient.sendPublicMessage("hello all", room.getString("Room"));
        JSONObject heard = event("publicMessage");
        assertEquals("hello all", heard.getString("message"));
        assertEquals("ann", heard.getJSONObject("sender").getString("User"));
        // The second player's arguments are the server's raw values, not JSON.
        assertEquals("hello all", next(bob, "publicMessage").getArguments().get("message"));

        // The recipient is looked up by name, which shows getUserId can find a user other than the
        // game's own.
        SFSClient.sendPrivateMessage("psst", SFSClient.getUserId("bob"));
        assertEquals("psst", next(bob, "privateMessage").getArguments().get("message"));
    }

    @Test
    public void usersAreFoundBySeatNicknameAndId() throws Exception {
        // The quote in the name checks that getUserInfo escapes it in the JSON it builds.
        secondPlayer("bo\"b");
        logIn("ann");
        int me = SFSClient.getMyUserId();
        int bob = SFSClient.getUserId("bo\"b");

        assertEquals(2, SFSClient.getMySeatId(me));
        // Each login takes the lowest free seat from 1. bo"b logged in first and took 1, so ann
        // gets 2.
        assertEquals(1, SFSClient.getMySeatId(bob));
        // Only nickname comes from the server's user variables. The other fields come out as 0 or
        // an empty string when the user carries no such variables.
        assertEquals("{\"nickname\":\"bo\\\"b\",\"head\":0,\"serverName\":\"\",\"title\":0,\"level\":0,\"fighter_id\":0}",
                SFSClient.getUserInfo(bob));
        // An unknown name gives 0; it does not throw.
        assertEquals(0, SFSClient.getUserId("nobody"));
    }

    @Test
    public void roomsAnswerForTheRivalTheGroupAndRemoval() throws Exception {
        JSONObject room = logIn("ann");
        int id = room.getInt("Id");
        // With no other player in the room there is no rival, so the answer is an empty string.
        assertEquals("", SFSClient.roomIdGetBattleRivalInfo(id));
        assertEquals("default", SFSClient.getRoomGroupId(id));
        assertEquals("default", SFSClient.getSFSRoomGroupId(room.getString("Room")));

        secondPlayer("bob");
        String rival = "";
        // bob's arrival reaches the game asynchronously, so the rival is polled every 50 ms for up
        // to 100 tries, about five seconds.
        for (int i = 0; i < 100 && rival.isEmpty(); i++) {
            Thread.sleep(50);
            rival = SFSClient.roomIdGetBattleRivalInfo(id);
        }
        assertEquals("bob", new JSONObject(rival).getString("nickname"));

        // id + 1 is not the joined room, so removing it leaves the joined room in place.
        SFSClient.removeRoom(id + 1);
        assertTrue(SFSClient.checkRoomById(id));
        SFSClient.removeRoom(id);
        assertFalse(SFSClient.checkRoomById(id));
        // After removal no room is joined, so getJoinedRooms gives an empty string.
        assertEquals("", SFSClient.getJoinedRooms());
    }

    @Test
    public void disconnectIsSeenByTheNativeSideAndTheRoom() throws Exception {
        BlockingQueue<BaseEvent> bob = secondPlayer("bob");
        logIn("ann");

        SFSClient.disconnectNet();
        // A disconnect the game asks for reaches the native side with reason "manual".
        assertEquals("manual", event("connectionLost").getString("reason"));
        // The server sees the game's socket close and tells bob that ann left.
        assertEquals("ann", ((SFSUser) next(bob, "userExitRoom").getArguments().get("user")).getName());
    }

    @Test
    public void destroyingTheGameClosesTheConnectionButARelaunchDoesNot() throws Exception {
        BlockingQueue<BaseEvent> bob = secondPlayer("bob");
        JSONObject room = logIn("ann");

        Intent relaunch = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // This second activity finishes during create. Destroying it must leave the shared
        // connection open, which the message reaching bob shows.
        Robolectric.buildActivity(Myth.class, relaunch).create().destroy();
        SFSClient.sendPublicMessage("still here", room.getString("Room"));
        assertEquals("still here", next(bob, "publicMessage").getArguments().get("message"));

        // Destroying the game activity built in setup is expected to close the connection, so bob
        // sees ann leave.
        game.destroy();
        assertEquals("ann", ((SFSUser) next(bob, "userExitRoom").getArguments().get("user")).getName());
    }
}
