package sk.zalmezo.framework.basics.containers;

import java.io.Serializable;
import java.util.HashMap;

import sk.zalmezo.framework.ActivityFramework;
import sk.zalmezo.framework.basics.properties.Property;
import sk.zalmezo.framework.basics.properties.PropertyInt;

/**
 * A message for the main thread's handler: the action code under "ACTION" plus named
 * properties. It travels in a Bundle, so it is Serializable.
 */
public class HandlerMessage implements Serializable {
    private final HashMap<String, Property> properties = new HashMap<String, Property>();

    public HandlerMessage(int action) {
        setProperty(new PropertyInt(ActivityFramework.HANDLER_MESSAGE_PARAMETER_ACTION, action));
    }

    public void setProperty(Property property) {
        properties.put(property.getName(), property);
    }

    public Property getProperty(String name) {
        return properties.get(name);
    }
}
