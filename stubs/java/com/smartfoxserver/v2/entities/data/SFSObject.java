// Stand-in for the SmartFox client's SFSObject (see README): named values, kept in order.
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SFSObject implements Serializable {

    /**
     * Insertion order is kept here, while SmartFox's own SFSObject holds its values in a hash map
     * with no set order.
     */
    private final Map<String, SFSDataWrapper> data = new LinkedHashMap<>();

    public static SFSObject newInstance() {
        return new SFSObject();
    }

    public Iterator<Map.Entry<String, SFSDataWrapper>> iterator() {
        return data.entrySet().iterator();
    }

    private void put(String key, Object value) {
        data.put(key, new SFSDataWrapper(value));
    }

    public void putBool(String key, boolean value) { put(key, value); }
    public void putInt(String key, int value) { put(key, value); }
    public void putFloat(String key, float value) { put(key, value); }
    public void putDouble(String key, double value) { put(key, value); }
    public void putUtfString(String key, String value) { put(key, value); }
    public void putSFSObject(String key, SFSObject value) { put(key, value); }
    public void putSFSArray(String key, SFSArray value) { put(key, value); }
}
