package org.aldatix.myth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts Myth as Android would start it, then the game's session begins as
 * its native code begins it. Run only when named: mvn test -Dtest=Launch (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(Myth.class).setup();
        // Two seconds is enough for the splash, which MythTest sees removed 2000 ms after launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SFSClient.connect(System.getProperty("host", "127.0.0.1"), Integer.getInteger("port", 9933));
        assertTrue("no SmartFox server answers", NativeLog.event("connection").getBoolean("success"));
        SFSClient.sendLoginRequest(System.getProperty("user", "player"), System.getProperty("password", ""),
                System.getProperty("zone", "Myth"), Integer.getInteger("serverId", 1));
        // Nothing in the login event is checked, but the test fails if none arrives within
        // NativeLog's five seconds.
        NativeLog.event("login");
    }
}
