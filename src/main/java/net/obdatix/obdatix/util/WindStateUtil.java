package net.obdatix.obdatix.util;

import android.content.Context;

import com.google.gson.Gson;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.model.MyBulb;

/**
 * Turns a fan's cmd 45 state reply into its fields and a display string on the bulb, like
 * BulbStateUtil does for bulbs.
 */
public class WindStateUtil {

    /**
     * The cmd 45 reply, {"res":0,"cmd":45,"power":p,"wind":w,"fog":f,"shake":s,"heat":h,"temp":t};
     * the keys follow the set commands 51-55 (power, wind, fog, shake, heat). A missing key reads 0.
     */
    private static class WindState {
        int power;
        int wind;
        int fog;
        int shake;
        int heat;
        int temp;
    }

    public static void updateWindState(MyBulb bulb, String fromServiceStat, Context context) {
        WindState windState = new Gson().fromJson(fromServiceStat, WindState.class);
        bulb.setPower(windState.power);
        bulb.setMotor(windState.wind);
        bulb.setSpray(windState.fog);
        bulb.setShake(windState.shake);
        // heat is 0 off, 1 or 2 for the two heat levels
        bulb.setHeat(windState.heat);
        bulb.setTemp(windState.temp);
        bulb.setStat(context.getString(windState.power == 0 ? R.string.wind_off : R.string.wind_on));
    }
}
