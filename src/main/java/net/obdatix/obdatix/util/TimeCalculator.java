/*
 * Converts between "yyyy/MM/dd HH:mm:ss" strings and epoch seconds in the device's default time
 * zone, and formats a stamp shifted by a signed "HH:mm" offset. Several instance and static
 * methods do the same work, and every parse failure is printed and yields 0.
 */
package net.obdatix.obdatix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCalculator {


    /**
     * Returns epoch seconds rather than milliseconds; an unparseable string gives 0.
     */
    public long getTimeMillis(String stampTime){
        long daylong = 0;
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date date = df1.parse(stampTime);
            daylong = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return daylong/1000;
    }

    public static long getTimeSeconds(String stampTime){
        long daylong = 0;
        SimpleDateFormat df1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            Date date = df1.parse(stampTime);
            daylong = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return daylong/1000;

    }

    /**
     * Returns end minus start in seconds; an unparseable input counts as 0, so the result then
     * equals the other stamp or its negation.
     */
    public long getTimeExpend(String startTime, String endTime){

        long longTemp = getTimeMillis(startTime);
        long longTemp1 = getTimeMillis(endTime);
        long longStartTimeTemp = 00;
        long longEndTimeTemp = 00;
        if(longTemp!=0){
            longStartTimeTemp = longTemp;
        }
        if(longTemp1!=0){
            longEndTimeTemp = longTemp1;
        }
        return longEndTimeTemp - longStartTimeTemp;
    }


    /**
     * Expects epoch seconds and multiplies by 1000 before building the Date.
     */
    public static String getDate(long millSec){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(millSec * 1000);
        return sdf.format(date);
    }


    public String gettimes(long millSec){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date(millSec * 1000);
        return sdf.format(date);
    }


    public String getTimeString(String stampTime,String timezone){
        String mTimeString = null;
        // getTimeMillis returns seconds
        long longTemp = getTimeMillis(stampTime) * 1000;

        //Set Time Zone
        String[] tempStr = timezone.split(":");
        // Example: "-05:30" gives -5*3600000 + (-1)*30*60000 = -19800000 ms, because the hour
        // part's sign is applied to the minutes too; a string without ':' throws
        // ArrayIndexOutOfBoundsException.
        long longTimeZone = Long.parseLong(tempStr[0])*60*60*1000+(tempStr[0].startsWith("-") ? -1 : 1)*Long.parseLong(tempStr[1])*60*1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // The offset is subtracted from the parsed instant, and the result is formatted in the
        // device zone without seconds.
        Date date = new Date(longTemp - longTimeZone);
        mTimeString =  sdf.format(date);
        return mTimeString;

    }



}
