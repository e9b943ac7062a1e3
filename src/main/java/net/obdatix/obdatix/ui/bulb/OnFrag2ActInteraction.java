/*
 * Callbacks that hosted fragments use to send commands and change the screen background.
 */
package net.obdatix.obdatix.ui.bulb;

public interface OnFrag2ActInteraction {
    void onControlSendCmd(String cmd);
    void onControlLayoutBg(int backgroundColor);
    void onControlClearLayoutBg();
}
