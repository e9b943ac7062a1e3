/*
 * Turns a status JSON string from the server into a display label and a power flag, both stored on
 * a MyBulb. The status type is found by plain substring search before Gson parses the string into
 * the matching bean. Type 1 carries channel values, type 2 a preset index and type 3 a custom
 * flow. A string matching none of these leaves the label empty and power at 1.
 */
package net.obdatix.obdatix.util;

import android.content.Context;

import com.google.gson.Gson;

import net.obdatix.obdatix.R;
import net.obdatix.obdatix.bean.Stat1;
import net.obdatix.obdatix.bean.Stat2;
import net.obdatix.obdatix.bean.Stat3;
import net.obdatix.obdatix.model.MyBulb;

public class BulbStateUtil {

    public static void updateBulbState(MyBulb bulb, String fromServiceStat, Context context) {
        Gson gson = new Gson();
        String stat = "";
        int power = 1;//打开：1  关闭：0
        // The search text has no spaces, so it matches only a compact "type":1 with no whitespace
        // around the colon.
        if (fromServiceStat.contains("\"type\":1")) {
            Stat1 stat1 = gson.fromJson(fromServiceStat, Stat1.class);
            // All five channels at zero count as off, and power becomes 0.
            if (stat1.getR() == 0 && stat1.getG() == 0 && stat1.getB() == 0 && stat1.getW() == 0 && stat1.getM() == 0) {
                stat = context.getString(R.string.off);
                power = 0;
            } else if (stat1.getW() == 0 && stat1.getM() == 0) {
                // Channels appear to range to 5000 and are scaled to 0 to 255. Example: R = 2500
                // gives 2500 * 255 / 5000 = 127 after integer division.
                stat = context.getString(R.string.color)+"  R:" + (stat1.getR() * 255 / 5000) + "  G:" + (stat1.getG() * 255 / 5000) + "  B:" + (stat1.getB() * 255 / 5000);
            } else {
                try {
                    // Mixes the two white channels into a colour temperature from 1910 K to 6500
                    // K. Example: W = M = 1000 gives 1910 + 4590000 / 2000 = 4205. If W + M is
                    // zero, the ArithmeticException is swallowed and the label stays empty.
                    int w = 1910 + stat1.getW() * 4590 / (stat1.getW() + stat1.getM());
                    stat = context.getString(R.string.white) + ":" + w + "K";
                } catch (Exception e) {
                }
            }
        } else if (fromServiceStat.contains("\"type\":2")) {
            Stat2 stat2 = gson.fromJson(fromServiceStat, Stat2.class);
            // Indices 1 to 24 map to the flow labels, 100 means off and 101 means on. Any other
            // index leaves the label empty with power 1.
            switch (stat2.getIndex()) {
                case 1:
                    stat = context.getString(R.string.flow_1);
                    break;
                case 2:
                    stat = context.getString(R.string.flow_2);
                    break;
                case 3:
                    stat = context.getString(R.string.flow_3);
                    break;
                case 4:
                    stat = context.getString(R.string.flow_4);
                    break;
                case 5:
                    stat = context.getString(R.string.flow_5);
                    break;
                case 6:
                    stat = context.getString(R.string.flow_6);
                    break;
                case 7:
                    stat = context.getString(R.string.flow_7);
                    break;
                case 8:
                    stat = context.getString(R.string.flow_8);
                    break;
                case 9:
                    stat = context.getString(R.string.flow_9);
                    break;
                case 10:
                    stat = context.getString(R.string.flow_10);
                    break;
                case 11:
                    stat = context.getString(R.string.flow_11);
                    break;
                case 12:
                    stat = context.getString(R.string.flow_12);
                    break;
                case 13:
                    stat = context.getString(R.string.flow_13);
                    break;
                case 14:
                    stat = context.getString(R.string.flow_14);
                    break;
                case 15:
                    stat = context.getString(R.string.flow_15);
                    break;
                case 16:
                    stat = context.getString(R.string.flow_16);
                    break;
                case 17:
                    stat = context.getString(R.string.flow_17);
                    break;
                case 18:
                    stat = context.getString(R.string.flow_18);
                    break;
                case 19:
                    stat = context.getString(R.string.flow_19);
                    break;
                case 20:
                    stat = context.getString(R.string.flow_20);
                    break;
                case 21:
                    stat = context.getString(R.string.flow_21);
                    break;
                case 22:
                    stat = context.getString(R.string.flow_22);
                    break;
                case 23:
                    stat = context.getString(R.string.flow_23);
                    break;
                case 24:
                    stat = context.getString(R.string.flow_24);
                    break;
                case 100:
                    stat = context.getString(R.string.off);
                    power = 0;
                    break;
                case 101:
                    stat = context.getString(R.string.on);
                    break;
            }
        } else if (fromServiceStat.contains("\"type\":3")) {
            Stat3 stat3 = gson.fromJson(fromServiceStat, Stat3.class);
            // Type 3 is always labelled custom flow, whatever the parsed contents.
            stat = context.getString(R.string.custom_flow);
        }
        // Both fields are always written, even when the label is empty.
        bulb.setStat(stat);
        bulb.setPower(power);
    }
}
