/*
 * Callback delivering each microphone volume reading as a double value.
 */
package net.obdatix.obdatix.listener;

public interface AudioRecordListener {
    void onMicVolume(double db);
}
