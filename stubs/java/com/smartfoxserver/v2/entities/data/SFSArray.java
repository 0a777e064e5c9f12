// Stand-in for the SmartFox client's SFSArray (see README): values, kept in order.
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SFSArray implements Serializable {

    /**
     * Values are kept as bare objects, without the type tag the real SFSArray stores with each
     * one.
     */
    private final List<Object> data = new ArrayList<>();

    public static SFSArray newInstance() {
        return new SFSArray();
    }

    public int size() {
        return data.size();
    }

    public Object getElementAt(int index) {
        return data.get(index);
    }

    public void addBool(boolean value) { data.add(value); }
    public void addInt(int value) { data.add(value); }
    public void addFloat(float value) { data.add(value); }
    public void addDouble(double value) { data.add(value); }
    public void addUtfString(String value) { data.add(value); }
    public void addSFSObject(SFSObject value) { data.add(value); }
    public void addSFSArray(SFSArray value) { data.add(value); }
}
