/*
 * A Field subclass that adds nothing of its own.
 */
package sk.zalmezo.emp.ui.components;

public class Combobox extends Field {
}
