/*
 * A named int carried by a HandlerMessage, such as the action code that its constructor stores.
 */
package sk.zalmezo.framework.basics.properties;

public class PropertyInt extends Property {
    private final int value;

    public PropertyInt(String name, int value) {
        super(name);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
