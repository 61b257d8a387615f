/*
 * Static helpers for parsing and formatting dates, shifting second-based timestamps between time
 * zones, finding storage paths, and building or unpacking a scrambled Base64 payload.
 * getStringData puts four fields into JSON, Base64-encodes it, and inserts a run of random
 * characters at a random index. It records the index and the run length as single characters from
 * ALLOWED_CHARACTERS. getDecodedString reads two such marker characters, removes the run they
 * describe, and decodes the rest. getJsonData wraps a string under the "data" key.
 */
package com.galvalio.mytvonline.utils;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Base64;

import com.galvalio.mytvonline.apps.NewTVApp;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

public class Function  {
    /**
     * convert simple format date string into given date format
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        SimpleDateFormat parseFormat = new SimpleDateFormat(inputFormat,Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat(outputFormat,Locale.getDefault());
        // Returned unchanged when inputDate does not match inputFormat.
        String outputDate = "0000";
        try {
            outputDate = formatter.format(parseFormat.parse(inputDate));
        } catch (ParseException e) {
        }

        return outputDate;
    }

    /**
     * Format the timestamp into specified pattern
     */
    public static String getDate(long timeStamp, String dateFormat){
        Calendar calendar = Calendar.getInstance(Locale.FRANCE);
        // The timestamp is in seconds, so it is scaled to milliseconds.
        calendar.setTimeInMillis(timeStamp *1000);
        String date = DateFormat.format(dateFormat, calendar).toString();
        return date;
    }

    /**
     * Returns milliseconds. When the Stalker HTML preference is off, the time is shifted by the
     * difference between the two zones' offsets. For example, with a from-zone at UTC+1, a to-zone
     * at UTC, and a timestamp of 1000 s, the result is 1000000 - 0 + 3600000 = 4600000.
     */
    public static long getDateCurrentTimeZone(long timestamp, String fromTimeZone, String toTimeZone){
        long currentTime;
        SharedPreferenceHelper sharedPref = new SharedPreferenceHelper(NewTVApp.getInstance());
        TimeZone tz = TimeZone.getTimeZone(fromTimeZone);//timezone from which host's time is taken
        TimeZone tz1 = TimeZone.getTimeZone(toTimeZone); //timezone in which host's time is converted
        Calendar c = Calendar.getInstance();
        // Both offsets are taken at the current moment, not at the given timestamp, so a
        // daylight-saving change in between is not reflected.
        long fromTime = tz.getOffset(c.getTimeInMillis()); //calculating from time
        long toTime = tz1.getOffset(c.getTimeInMillis()); //calculating to time
        if(sharedPref.getSharedPreferenceIsStalkerHtml())
            currentTime = timestamp * 1000;
        else
            currentTime = (timestamp * 1000) - toTime + fromTime; // now required time
        return currentTime;
    }

    public static Date getDateFromString(String dateFomat, String dataString){
        // Falls back to the current date and time if parsing fails.
        Date d = new Date();
        SimpleDateFormat dt = new SimpleDateFormat(dateFomat,Locale.getDefault());
        try {
            d = dt.parse(dataString);
        } catch (ParseException e) {
        }
        return d;
    }

    public static String getDeviceStoragePath(){
        String rootStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "";
        File file = new File(rootStorage);
        return file.getPath();
    }

    public static String getUSB(){
        File file = new File("/storage");
        if (!file.exists()){
            return "";
        }
        File[] files = file.listFiles();
        if (files == null){
            return "";
        }
        List<String> usbs = new ArrayList<>();
        for (File usb : files){
            String path = usb.getPath();
            // Built-in storage entries are skipped; every other child of /storage counts as a
            // removable volume.
            if (path.contains("emulated") || path.contains("sdcard") || path.contains("self")){
            }else {
                usbs.add(path);
            }
        }
        // Returns "" if none are found, the second entry if there are several, and otherwise the
        // only one.
        if (usbs.size() == 0){
            return "";
        }else if (usbs.size() > 1){
            return usbs.get(1);
        }
        return usbs.get(0);
    }

    private static final String ALLOWED_CHARACTERS ="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    /**
     * Builds count random characters drawn from ALLOWED_CHARACTERS; count may be zero, which gives
     * an empty string.
     */
    private static String getEncryptKey(int count){
        Random random =new Random();
        StringBuilder sb =new StringBuilder(count);
        for(int i=0; i < count; i++)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Maps a one-character string back to its index in ALLOWED_CHARACTERS, or -1 if it is absent.
     */
    private static int getEncryptKeyPosition(String posStr){
        return ALLOWED_CHARACTERS.indexOf(posStr);
    }

    private static String getEncryptPositionString(int pos){
        return String.valueOf(ALLOWED_CHARACTERS.charAt(pos));
    }

    public static String getStringData(String license_key, String code, String recorded_time, String package_id){
        JSONObject payload = new JSONObject();
        try {
            payload.put("mac_address", license_key);
            payload.put("code", code);
            payload.put("recorded_time", recorded_time);
            payload.put("package_id", package_id);
        } catch (Exception e) { }
        byte[] data = payload.toString().getBytes(StandardCharsets.UTF_8);
        String base64str = new String(Base64.encode(data, Base64.DEFAULT));
        // posCount is 0 to 19 random filler characters; pos is the insert index, capped below so
        // it always has a single-character code.
        int posCount = new Random().nextInt(20);                        //get position count;
        int pos = new Random().nextInt(base64str.length());             //get position
        // The cap keeps pos within ALLOWED_CHARACTERS (62 characters) and within the string. For
        // example, a random 70 becomes 42.
        if(pos>42){
            pos = 42;
        }
        String key = getEncryptKey(posCount);
        // With pos 42 and posCount 5, five random characters are spliced in at index 42.
        String str = base64str.substring(0, pos) + key + base64str.substring(pos);
        // The prefix is charAt(pos) followed by charAt(posCount), so pos 42 and posCount 5 give
        // "Qf".
        str = getEncryptPositionString(pos) + getEncryptPositionString(posCount) + str;
        return str;
    }

    public static JSONObject getJsonData(String shuffledStr){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data", shuffledStr);
        }catch (Exception e2){}
        return jsonObject;
    }

    public static String getDecodedString(String str){

        // The second-to-last character gives the index of the filler run, and the last character
        // gives its length.
        int pos =getEncryptKeyPosition(str.substring(str.length()-2, str.length()-1));
        int posCount = getEncryptKeyPosition(str.substring(str.length()-1));
        str = str.substring(0, str.length()-2);
        // Drops posCount characters starting at pos, leaving only the Base64 text, which is then
        // decoded as UTF-8.
        str = str.substring(0, pos) + str.substring(pos+posCount);
        str = new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
        return str;
    }
}
