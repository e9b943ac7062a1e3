/*
 * Activity that runs a UDP bulb scan when it is created and again on a button handler, and logs
 * what the scanner reports through its listener callbacks. On destroy it disconnects and closes
 * the scanner's socket, then destroys the scanner.
 */
package net.obdatix.obdatix.ui.launch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.util.List;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.model.MyBulb;
import net.obdatix.obdatix.util.LogUtil;
import net.obdatix.obdatix.util.UDPBroadcastManagerNew;

public class TestActivity extends AppCompatActivity implements UDPBroadcastManagerNew.OnUDPReceiverBulbListener {

    private UDPBroadcastManagerNew udpBroadcastManagerNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        udpBroadcastManagerNew = new UDPBroadcastManagerNew();
        // The activity registers itself as the listener before the scan starts, so the scan's
        // results come back to these callbacks.
        udpBroadcastManagerNew.setListener(this);
        udpBroadcastManagerNew.startUDPScan(this, 3000, 500);
    }

    /**
     * The View parameter matches the signature Android expects for onClick handlers named in a
     * layout.
     */
    public void sendUDP(View view) {
        udpBroadcastManagerNew.startUDPScan(this, 3000, 500);
    }

    public void stopSend(View view) {
        udpBroadcastManagerNew.stopUDP();
    }

    public void receiveUDP(View view) {

    }

    public void stopReceive(View view) {

    }

    @Override
    public void onUDPReceiverAllBulb(List<MyBulb> bulbs) {
        LogUtil.d("TestActivity","--onUDPReceiverAllBulb: "+bulbs.toString());
    }

    @Override
    public void onUDPScanEnd() {
        LogUtil.d("TestActivity","-----onUDPScanEnd----");
    }

    @Override
    public void onUDPReceiverTimeBulb(MyBulb bulb) {
        LogUtil.d("TestActivity","-----onUDPReceiverTimeBulb----"+bulb);
    }

    @Override
    protected void onDestroy() {
        // The socket is disconnected and closed before the manager is destroyed and before
        // super.onDestroy runs.
        udpBroadcastManagerNew.getUdpSocket().disconnect();
        udpBroadcastManagerNew.getUdpSocket().close();
        udpBroadcastManagerNew.destroy();
        super.onDestroy();
        LogUtil.d("TestActivity","-----onDestroy----");
    }
}
