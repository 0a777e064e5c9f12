// Stand-in for the SmartFox client's BaseEvent (see README): an event's type and its arguments.
package sfs2x.client.core;

import java.io.Serializable;
import java.util.Map;

public class BaseEvent implements Serializable {

    private final String type;
    private final Map<String, Object> arguments;

    public BaseEvent(String type, Map<String, Object> arguments) {
        this.type = type;
        this.arguments = arguments;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }
}
