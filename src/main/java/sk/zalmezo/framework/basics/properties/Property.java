package sk.zalmezo.framework.basics.properties;

import java.io.Serializable;

/**
 * A named value carried by a HandlerMessage.
 */
public abstract class Property implements Serializable {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
