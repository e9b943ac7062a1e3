/*
 * Callback interface reporting a click on an account at a position.
 */
package net.obdatix.obdatix.listener;

public interface AccountListener {
    void onAccountClick(int position);
}
