// Stand-in for the SmartFox client's SFSDataWrapper (see README): one value of an SFSObject.
package com.smartfoxserver.v2.entities.data;

import java.io.Serializable;

public class SFSDataWrapper implements Serializable {

    private final Object object;

    /**
     * No type id is kept, unlike SmartFox's SFSDataWrapper, which pairs each value with its data
     * type.
     */
    public SFSDataWrapper(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
