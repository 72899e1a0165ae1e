/*
 * Holds app-wide constants and mutable static settings, plus small static helpers for dates,
 * hashing, durations and text search. WHICH_CAT is shared state: the grid adapters write it before
 * opening a screen, and ChannelListAdapterRadioTV reads it to route taps. Each date helper parses
 * with one SimpleDateFormat pattern and formats with another. MinDiff measures time-of-day spans,
 * including ones that cross midnight.
 */
package com.synolix.xciptv;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {

    // Application Fields
    public static final String XCIPTV_DB = "xciptv.db";
    /**
     * Also used by the adapters as the SharedPreferences file name from which they read
     * "streamFormat".
     */
    public static final String BUNDLE_ID = "com.synolix.xciptv";
    public static final String PLAYER_AGENT = "XCIPTV";
    public static final String XCIPTV_PLAYSTORE ="yes";
    public static final String XCIPTV_LICENSE ="YOUR_LICENSE_KEY";
    public static final String TAG = "XCIPTV_TAG";
    public static final String SERVER_API = "https://api-service.example/api/";
    // The announcement and message API that the player asks; a run or a test may point it
    // elsewhere.
    public static String ANNOUNCEMENT_API = "https://ottapi.example/api/ApiIPTV.php";
    public static final String TABLE_USER = "User";
    public static final String TABLE_FAVOURITES = "Favourites";
    public static String CAT_NAME = "";
    public static final int DATABASE_VERSION = 2;
    /**
     * A mutable global category that stays "TV" until an adapter changes it. The channel adapters
     * compare it with "TV", "FAV", "CATCHUP" and "RADIO", and set it to "MOVIE" or "SERIES".
     */
    public static String WHICH_CAT = "TV";
    public static String PARENTAL_CONTROL = "0000";
    public static String API_OLD_NEW = "NEW";

    /**
     * Decodes Base64 text into a string using the platform's default charset. If UTF-8 were
     * unsupported, the empty array is kept and an empty string comes back.
     */
    public static String decodeBase64(String code){

        byte[] valueDecoded = new byte[0];
        try {
            valueDecoded = Base64.decode(code.getBytes("UTF-8"),Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {

        }
        return new String(valueDecoded);
    }

    /**
     * Both strings are parsed with the given format. The result is "larger" when the first is
     * later, "smaller" when it is earlier and "d1d2" when they are equal.
     */
    public static String DateCompare(String Date1, String Date2,SimpleDateFormat dateFormat) {

        Date date1 = null;
        Date date2 = null;
        try {
            date1 = dateFormat.parse(Date1);
            date2 = dateFormat.parse(Date2);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        if(date1.after(date2)){
            return "larger";
        }
        if(date1.before(date2)){
            return "smaller";
        }
        return "d1d2";
    }

    public static int MinDiff(Date Date1, Date Date2, SimpleDateFormat simpleDateFormat) {
        try {
            //milliseconds
            long different = Date2.getTime() - Date1.getTime();

            // End time is past midnight: count up to 24:00 and on from 00:00
            if (different < 0) {
                // With default lenient parsing, "24:00" reads as midnight of the next day. So with
                // an HH:mm format and times 23:30 to 00:15, the span is 30 plus 15 minutes, giving
                // 45.
                Date endDate = simpleDateFormat.parse("24:00");
                Date startDate = simpleDateFormat.parse("00:00");
                different = endDate.getTime() - Date1.getTime() + (Date2.getTime() - startDate.getTime());
            }
            int secondsInMilli = 1000;
            int minutesInMilli = secondsInMilli * 60;
            int hoursInMilli = minutesInMilli * 60;
            int daysInMilli = hoursInMilli * 24;
            int elapsedDays = (int) (different / daysInMilli);
            different = different - daysInMilli * elapsedDays;
            int elapsedHours = (int) (different / hoursInMilli);
            int elapsedMinutes = (int) (different - hoursInMilli * elapsedHours) / minutesInMilli;

            Log.i("XCIPTV_TAG", "Days: "+elapsedDays+", Hours: "+elapsedHours+", Mins: "+elapsedMinutes);

            // Recombines the whole days, hours and minutes into one minute count, with seconds
            // dropped. For example, 1 day 2 hours 5 minutes returns 1565.
            return (elapsedHours*60)+(elapsedMinutes)+(elapsedDays*24*60);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" text into the shorter "MMM dd, HH:mm" form, dropping the year
     * and seconds. Month names follow the default locale.
     */
    public static String convertDateFormat(String myDate){
        final String CODE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        final String DESIRED_DATE_FORMAT = "MMM dd, HH:mm";
        SimpleDateFormat codeDateFormat = new SimpleDateFormat(CODE_DATE_FORMAT);
        SimpleDateFormat desiredDateFormat = new SimpleDateFormat(DESIRED_DATE_FORMAT);
        Date date = null;
        try {
            date = codeDateFormat.parse(myDate);} catch (ParseException e) {
            e.printStackTrace();}
        // Date is not a string, so you need to convert it:
        return desiredDateFormat.format(date);
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" into the "yyyy-MM-dd:HH-mm" form, dropping the seconds.
     */
    public static String yyyyMMddHHmm(String myDate){
        final String CODE_DATE_FORMAT1 = "yyyy-MM-dd HH:mm:ss";
        final String DESIRED_DATE_FORMAT1 = "yyyy-MM-dd:HH-mm";
        SimpleDateFormat codeDateFormat1 = new SimpleDateFormat(CODE_DATE_FORMAT1);
        SimpleDateFormat desiredDateFormat1 = new SimpleDateFormat(DESIRED_DATE_FORMAT1);
        Date date = null;
        try {date = codeDateFormat1.parse(myDate);} catch (ParseException e) {e.printStackTrace();}
        // Date is not a string, so you need to convert it:
        return desiredDateFormat1.format(date);
    }

    /**
     * The reverse of yyyyMMddHHmm: it reads "yyyy-MM-dd:HH-mm" and writes the seconds as 00.
     */
    public static String yyyyMMddHHmmss(String myDate){
        final String CODE_DATE_FORMAT1 = "yyyy-MM-dd:HH-mm";
        final String DESIRED_DATE_FORMAT1 = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat codeDateFormat1 = new SimpleDateFormat(CODE_DATE_FORMAT1);
        SimpleDateFormat desiredDateFormat1 = new SimpleDateFormat(DESIRED_DATE_FORMAT1);
        Date date = null;
        try {date = codeDateFormat1.parse(myDate);} catch (ParseException e) {e.printStackTrace();}
        // Date is not a string, so you need to convert it:
        return desiredDateFormat1.format(date);
    }


    /**
     * Hashes the string's bytes in the default charset and returns 32 lowercase hex digits, or
     * null if MD5 is unavailable.
     */
    public static String MD5(String md5) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(md5.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, and substring(1,3) keeps the last
                // two. So byte 0x0A becomes "10a" and then "0a", keeping the leading zero.
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    /**
     * Hours are not wrapped at 24: 3725 gives "01:02:05" and 90000 gives "25:00:00".
     */
    public static String ConvertSecondsToHourMinSeconds(int seconds){
        int hours = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        return String.format("%02d:%02d:%02d", hours, minute, second);
    }

    /**
     * An empty search always returns true, before any other check. Otherwise the search text is
     * matched literally and ignoring case, so "." matches only a dot.
     */
    public static boolean containsIgnoreCase(String str, String searchText) {
        String TVName = str.toUpperCase();
        if (searchText.equals("")) {
            return true;
        }
        if ((TVName == null) || (searchText == null)) {
            return false;
        }
        if (TVName.equals("")) {
            return false;
        }
        final Pattern p = Pattern.compile(
                searchText, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);

        final Matcher m = p.matcher(TVName);

        return m.find();
    }

}
