/*
 * Pairs a nullable result code with a TitledItem, exposed through getters only.
 */
package app.ui.login;

public class ItemState {
    public Integer resultCode;
    public TitledItem item;

    public Integer getResultCode() {
        return resultCode;
    }

    public TitledItem getItem() {
        return item;
    }
}
