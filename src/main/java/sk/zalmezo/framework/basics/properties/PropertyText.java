/*
 * A named string value carried by a HandlerMessage, read back with getValue.
 */
package sk.zalmezo.framework.basics.properties;

public class PropertyText extends Property {
    private final String value;

    public PropertyText(String name, String value) {
        super(name);
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
