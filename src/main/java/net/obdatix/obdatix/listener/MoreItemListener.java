/*
 * Callbacks for a group position: one reports a click, the other its name.
 */
package net.obdatix.obdatix.listener;

public interface MoreItemListener {
    void ItemClick(int groupPosition);

    void getItemName(int groupPosition, String itemName);
}
