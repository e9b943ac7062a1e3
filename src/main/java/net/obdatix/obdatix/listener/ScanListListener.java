/*
 * Callback for a scan list selection, flagging whether binding is present.
 */
package net.obdatix.obdatix.listener;

public interface ScanListListener {
    void onScanListItemSelect(boolean hasBinding);
}
