package sk.zalmezo.emp.ui.components;

/**
 * One choice of a picker or a suggestion list: the name shown and the alias (id) saved.
 */
public class PickerItem {
    private String name;
    private String alias;
    private int type;

    public PickerItem(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public PickerItem(String name, String alias, int type) {
        this(name, alias);
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
