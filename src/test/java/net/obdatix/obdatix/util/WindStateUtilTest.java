/*
 * Passes cmd 45 fan replies to WindStateUtil.updateWindState and checks how the keys map onto
 * MyBulb. power maps to power, wind to motor, fog to spray, and shake, heat and temp to their own
 * fields. The stat text reads wind_on or wind_off.
 */
package net.obdatix.obdatix.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.model.MyBulb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The fan's cmd 45 reply filling the fields WindFragment draws from (BulbHomeFragment.updateWindState). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WindStateUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fillsEachFanFieldFromItsReplyKey() {
        MyBulb fan = new MyBulb();
        WindStateUtil.updateWindState(fan,
                "{\"res\":0,\"cmd\":45,\"power\":1,\"wind\":1,\"fog\":0,\"shake\":1,\"heat\":2,\"temp\":26}\r\n", context);

        assertEquals(1, fan.getPower());
        assertEquals(1, fan.getMotor());
        assertEquals(0, fan.getSpray());
        assertEquals(1, fan.getShake());
        assertEquals(2, fan.getHeat());
        assertEquals(26, fan.getTemp());
        assertEquals(context.getString(R.string.wind_on), fan.getStat());
    }

    @Test
    public void aFanReportedOffClearsPowerAndSaysOff() {
        MyBulb fan = new MyBulb();
        // Power and motor are preset to 1, to show that the reply overwrites earlier values with
        // 0.
        fan.setPower(1);
        fan.setMotor(1);
        WindStateUtil.updateWindState(fan,
                "{\"res\":0,\"cmd\":45,\"power\":0,\"wind\":0,\"fog\":1,\"shake\":0,\"heat\":0,\"temp\":21}", context);

        assertEquals(0, fan.getPower());
        assertEquals(0, fan.getMotor());
        // Spray follows fog 1 even while the reply reports power 0.
        assertEquals(1, fan.getSpray());
        assertEquals(context.getString(R.string.wind_off), fan.getStat());
    }
}
