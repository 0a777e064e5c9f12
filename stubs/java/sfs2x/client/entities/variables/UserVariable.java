// Stand-in for the SmartFox client's UserVariable (see README): a named value of a user.
package sfs2x.client.entities.variables;

import java.io.Serializable;

/**
 * A class here; in the real client UserVariable is an interface.
 */
public class UserVariable implements Serializable {

    private final String name;
    private final Object value;

    public UserVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() { return name; }
    public String getStringValue() { return (String) value; }
    public int getIntValue() { return (Integer) value; }
}
