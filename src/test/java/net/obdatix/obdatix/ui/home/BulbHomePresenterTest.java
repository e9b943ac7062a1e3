/*
 * Checks one merge case of BulbHomePresenter.handlerBulbData. A device is already in the home list
 * as LAN-only, and the cloud then reports it with no address and only its WAN flag. The merged
 * entry must keep its LAN address and carry both flags.
 */
package net.obdatix.obdatix.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.obdatix.obdatix.model.BulbItem;
import net.obdatix.obdatix.model.MyBulb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The merge of the cloud's device list into the home list, which the home-screen tests rely on. */
@RunWith(RobolectricTestRunner.class)
public class BulbHomePresenterTest {

    /**
     * Builds a MyBulb that uses one address as both sta_ip and host_ip. A null staIp sets both to
     * null, as in the cloud entry below.
     */
    private static MyBulb bulb(String id, String staIp, boolean lan, boolean wan) {
        MyBulb bulb = new MyBulb();
        bulb.setDevice_id(id);
        bulb.setSta_ip(staIp);
        bulb.setHost_ip(staIp);
        bulb.setLan(lan);
        bulb.setWan(wan);
        return bulb;
    }

    @Test
    public void cloudListKeepsALanDevicesAddressAndAddsItsCloudFlag() {
        List<BulbItem> home = new ArrayList<>();
        home.add(new BulbItem(bulb("AB12_LED_000002", "127.0.0.2", true, false), null, null));

        // The presenter is built with a null argument, so the test relies on handlerBulbData not
        // needing it for this merge.
        new BulbHomePresenter(null).handlerBulbData(home,
                Collections.singletonList(bulb("AB12_LED_000002", null, false, true)));

        MyBulb merged = home.get(0).getMyBulb();
        assertEquals("127.0.0.2", merged.getSta_ip());
        assertTrue(merged.getLan() && merged.getWan());
    }
}
