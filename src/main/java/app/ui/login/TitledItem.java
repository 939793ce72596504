/*
 * Abstract base for items that must supply a display title.
 */
package app.ui.login;

public abstract  class TitledItem {
    public abstract String getTitle();
}
