/*
 * ShadowLog holds every message the game sent to its native side. lines returns all of a tag's
 * messages at once. await hands out each matching message only once, so repeated awaits on one
 * prefix step through repeated events in log order.
 */
package org.aldatix.myth;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** What reached the native stand-in, read from Android's log (tag cocos2dcpp). */
final class NativeLog {

    /**
     * The set is compared by identity, so two log items with equal text count as two events. It is
     * static and never cleared, so it lasts across tests in one JVM.
     */
    private static final Set<ShadowLog.LogItem> read = Collections.newSetFromMap(new IdentityHashMap<>());

    static List<String> lines(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    /** Waits up to 5 s for a native line not read before that starts with prefix; returns the rest. */
    static String await(String prefix) throws InterruptedException {
        // 100 rounds with a 50 ms sleep give the limit of about five seconds.
        for (int i = 0; i < 100; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2dcpp")) {
                // read.add is false for an item already handed out, so that item is skipped and a
                // later match is looked for.
                if (item.msg.startsWith(prefix) && read.add(item)) {
                    return item.msg.substring(prefix.length());
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing reached the native side as: " + prefix);
    }

    /** The JSON arguments of the next SmartFox event of this type handed to the native side. */
    static JSONObject event(String type) throws Exception {
        // For example, event("login") waits for "nativeDispatchSfsEvent login " and parses the
        // rest of the line; a rest that is not a JSON object throws JSONException.
        return new JSONObject(await("nativeDispatchSfsEvent " + type + " "));
    }
}
