/*
 * Gathers static helpers that the app calls from many screens: finding a device MAC address,
 * formatting dates and durations, finding the current EPG event, building fixed option lists for
 * sort and settings menus, switching locale, controlling the soft keyboard, converting between
 * bitmaps and Base64, and resolving redirects. Most methods stand alone, with a few links between
 * them. Offset and getTimeInLocalMilli reuse the static date-format fields on every call.
 * getPhoneMac falls back through getEthernetMac, getXCSortPosition searches getXCSortModels, and
 * getLanguageLists must keep the same index order as getLanguageCode. The player lookups scan
 * PACKAGES and PACKAGES1 and return the first entry that is installed and enabled.
 */
package com.galvalio.mytvonline.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.exoplayer2.util.Util;
import com.google.common.base.Splitter;
import com.galvalio.mytvonline.R;
import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.EPGEvent;
import com.galvalio.mytvonline.models.GenreModel;
import com.galvalio.mytvonline.models.RecordedFileModels;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class Utils {

    /**
     * Expects fourteen date-time digits, a space, then a numeric zone offset such as +0100, so the
     * parsed instant is absolute whatever the device zone is; the Locale.US argument keeps digit
     * parsing independent of the default locale.
     */
    private static SimpleDateFormat getTimeZoneFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
    /**
     * Both clock formats are shared by every Offset call and render in the default time zone; the
     * 12-hour form also takes its AM/PM marker from the default locale.
     */
    public static SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat clock12Format = new SimpleDateFormat("hh:mm a");
    private static final String PACKAGE_NAME = "org.videolan.vlc";
    private static final String PACKAGE_NAME_PRO = "com.mxtech.videoplayer.pro";
    private static final String PACKAGE_NAME_AD = "com.mxtech.videoplayer.ad";
    private static final String PLAYBACK_ACTIVITY_PRO = "com.mxtech.videoplayer.ActivityScreen";
    private static final String PLAYBACK_ACTIVITY = "org.videolan.vlc.gui.video.VideoPlayerActivity";
    private static final String PLAYBACK_ACTIVITY_AD = "com.mxtech.videoplayer.ad.ActivityScreen";

    /**
     * Holds a single entry, and getVlcPackageInfo reads only index 0 of it.
     */
    private static final VLCPackageInfo[] PACKAGES = new VLCPackageInfo[]{
            new VLCPackageInfo(PACKAGE_NAME, PLAYBACK_ACTIVITY)
    };

    /**
     * Array order is the lookup priority: getMXPackageInfo returns the first entry that is
     * installed and enabled, so the first entry wins when both are present.
     */
    public static final MXPackageInfo[] PACKAGES1 = new MXPackageInfo[]{
            new MXPackageInfo(PACKAGE_NAME_PRO, PLAYBACK_ACTIVITY_PRO),
            new MXPackageInfo(PACKAGE_NAME_AD, PLAYBACK_ACTIVITY_AD)
    };

    /**
     * Scales by the screen density and truncates the result; at density 2.0, 10 dp gives 20 px,
     * and at 1.5, 5 dp gives 7.5, which becomes 7.
     */
    public static int dp2px(Context context, int dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, context.getResources().getDisplayMetrics());
    }

    /**
     * Turns an epoch-millisecond timestamp into a wall-clock string in the device zone, either
     * 24-hour HH:mm or 12-hour with a marker.
     */
    public static String Offset(long timeStamp, boolean is12H) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeStamp);
        if (is12H) {
            return clock12Format.format(cal.getTime());
        } else {
            return clockFormat.format(cal.getTime());
        }

    }

    /**
     * The URL_SAFE flag decodes the alphabet that uses - and _ in place of + and /; any decode
     * failure is logged and an empty string is returned.
     */
    public static String decode64String(String encoded) {
        try {
            byte[] decoded = Base64.decode(encoded, Base64.URL_SAFE);
            return new String(decoded, StandardCharsets.UTF_8);
        } catch (Exception err) {
            err.printStackTrace();
        }

        return "";
    }

    /**
     * Names the language in that language itself, so "fr" yields "français"; an unknown code comes
     * back roughly as the code itself rather than throwing.
     */
    public static String getLanguageNameFromCode(String langCode) {
        Locale locale = new Locale(langCode);
        String langName = locale.getDisplayName(locale);
        return langName;
    }

    /**
     * Tries sources in order and stops at the first one that gives a value: two sysfs files, the
     * ubootenv.var.ethaddr system property read through reflection, WifiManager, and then a scan
     * of the wlan0 interface.
     */
    public static String getPhoneMac(Context context) {
        String mac_s = "";
        try {
            // getEthernetMac returns null when the file is missing or unreadable, which is what
            // moves control on to the next source.
            mac_s = getEthernetMac("/sys/class/efuse/mac");
            if (mac_s == null) {
                mac_s = getEthernetMac("/sys/class/net/eth0/address");
            }
            if (mac_s == null) {
                // android.os.SystemProperties is a hidden class, so it is reached through
                // reflection; any failure here jumps to the outer catch and returns the final
                // fixed string.
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("get", String.class);
                mac_s = (String) get.invoke(SystemProperties, new String[] { "ubootenv.var.ethaddr" });
            }

            if (mac_s == null) {
                WifiManager wifimanager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                if (wifimanager != null) {
                    mac_s = wifimanager.getConnectionInfo().getMacAddress();
                }
            }
            // Unlike the earlier checks, this one also accepts an empty string, so an empty result
            // from the property or WifiManager still reaches the interface scan.
            if (mac_s == null || mac_s.isEmpty()) {
                try {
                    for (NetworkInterface networkinterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        // Only wlan0 is used; if no interface has that name the loop ends and
                        // control falls through to the null check below.
                        if (!networkinterface.getName().equalsIgnoreCase("wlan0")) continue;
                        byte[] abyte0 = networkinterface.getHardwareAddress();
                        // An interface without a hardware address ends the whole lookup with an
                        // empty string instead of trying other sources.
                        if (abyte0 == null) return "";

                        StringBuilder stringbuilder = new StringBuilder();
                        for (byte byte0 : abyte0) {
                            // Each byte becomes two uppercase hex digits followed by a colon, and
                            // the trailing colon is then removed, so six bytes give the usual
                            // 17-character colon-separated form.
                            stringbuilder.append(String.format("%02X:", byte0));
                        }
                        if (stringbuilder.length() > 0)
                            stringbuilder.deleteCharAt(stringbuilder.length() - 1);
                        return stringbuilder.toString();
                    }
                } catch (Exception e) {
                    // Any failure while listing interfaces returns this fixed string at once,
                    // skipping the formatting below.
                    return "020000000000";
                }
            }
            // Reached only when no source gave a value and the scan found no wlan0; an empty
            // string from the earlier sources is not replaced here.
            if(mac_s == null) {
                mac_s = "c44eac0561b5";
            }
            if (!mac_s.contains(":")) {
                final Iterable<String> fixedSplit = Splitter.fixedLength(2).split(mac_s);
                final StringBuilder marStringBuilder = new StringBuilder();
                for(String macList : fixedSplit) {
                    marStringBuilder.append(macList);
                }
                mac_s = marStringBuilder.toString();
            }
            return mac_s;
        } catch (Exception e) {
            return "000000000099";
        }
    }

    /**
     * Runs cat on eth0's sysfs address file and returns the first output line trimmed; the loop
     * returns on the first non-null line, so it never reads a second one. With no output or on any
     * exception it returns an empty string.
     */
    public static String getWifiMacAddress() {
        try {

            String interfaceName = "eth0";
            Process process = Runtime.getRuntime().exec("cat /sys/class/net/"+interfaceName+"/address");
            InputStreamReader isr = new InputStreamReader(process.getInputStream());
            LineNumberReader lnr = new LineNumberReader(isr);
            String s = "";
            while (s != null) {
                s = lnr.readLine();
                if (s != null) {
                    return s.trim();
                }
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }



    /**
     * Returns the file's first line untrimmed, or null on any failure. The 12 is only the reader's
     * buffer size and does not cap the line length. The finally block closes the reader even when
     * readLine throws.
     */
    private static String getEthernetMac(String filename) {
        BufferedReader bufferedreader;
        String s;
        int HARDWARE_ADDRESS_LENGTH = 12;
        try {
            bufferedreader = new BufferedReader(new FileReader(filename), HARDWARE_ADDRESS_LENGTH);
            try {
                s = bufferedreader.readLine();
            } finally {
                bufferedreader.close();
            }
        } catch (Exception e) {
            s = null;
        }
        return s;
    }

    /**
     * Keeps only the scheme and authority (host plus any port and user info) and drops the path,
     * query and fragment. A malformed URL gives an empty string.
     */
    public static String getRealPortal(String portal) {
        String retuUrl = "";
        try {
            URL url = new URL(portal);
            retuUrl = url.getProtocol() + "://" + url.getAuthority();
        } catch (Exception e) {
        }
        return retuUrl;
    }

    /**
     * Returns -1 for null input or for text that does not match getTimeZoneFormat, so callers must
     * treat -1 as no time.
     */
    public static long getTimeInLocalMilli(String time) {
        long retMills = -1;
        try {
            if (time != null) {
                retMills = getTimeZoneFormat.parse(time).getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retMills;
    }

    /**
     * A fresh SharedPreferenceHelper is built on each call to read the stalker flag.
     */
    public static int findNowEvent(Context context, List<EPGEvent> epgEventsList) {
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(context);
        long currentMils = System.currentTimeMillis();

        if (epgEventsList == null)
            return -1;
        // With the stalker flag set, the list is assumed to start at the current programme, so any
        // non-empty list gives index 0 without checking times.
        if(sharedPreferenceHelper.getSharedPreferenceIsStalker()) {
            if(epgEventsList.size() > 0) {
                return 0;
            } else {
                return -1;
            }
        } else {
            for (int i = 0; i < epgEventsList.size(); i++) {
                EPGEvent epgEvent = epgEventsList.get(i);
                // Both bounds are inclusive, so when one event ends exactly as the next begins,
                // the earlier index is returned because the scan stops at the first match.
                if (epgEvent.getStart_time() <= currentMils && epgEvent.getEnd_time() >= currentMils)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Gives m:ss, or h:m:ss once an hour is reached; only seconds are zero-padded, so 3,725,000 ms
     * becomes "1:2:05" and 65,000 ms becomes "1:05". Negative input gives "00:00".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        if (milliseconds < 0) {
            return "00:00";
        }
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        // The division by 60,000 runs on the int-cast remainder; the remainder is below one hour,
        // so the cast cannot overflow.
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    /**
     * Works in whole seconds, so sub-second parts are dropped: 30,500 ms of 120,000 ms is 30/120,
     * which gives 25. A zero total makes the division NaN or infinity, and intValue turns those
     * into 0 or Integer.MAX_VALUE.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = 0.0;
        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;
        return percentage.intValue();
    }

    /**
     * Inverse of getProgressPercentage: progress 50 of a 200,000 ms total gives 200 seconds times
     * 0.5, which is 100 seconds, returned as 100,000 ms. The result is whole seconds in
     * milliseconds, so seek positions snap to a one-second grid.
     */
    public static int progressToTimer(int progress, long totalDuration) {
        int currentDuration = 0;
        long totalSeconds = (int) (totalDuration / 1000);
        currentDuration = (int) ((((double) progress) / 100) * totalSeconds);

        return currentDuration * 1000;
    }

    /**
     * Returns the first PACKAGES entry only if that app is installed and enabled; an app that is
     * not installed throws NameNotFoundException, which is caught and leads to null.
     */
    public static VLCPackageInfo getVlcPackageInfo(Context context) {
        if (PACKAGES.length > 0) {
            final VLCPackageInfo info = PACKAGES[0];
            try {
                final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(info.packageName, 0);
                if (appInfo.enabled) {
                    return info;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    /**
     * Checks each PACKAGES1 entry in order; disabled or missing apps are skipped, and null means
     * none could be used.
     */
    public static MXPackageInfo getMXPackageInfo(Context context) {
        for(MXPackageInfo info : PACKAGES1) {
            try {
                final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(info.packageName, 0);
                if (appInfo.enabled) {
                    return info;
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }
    /**
     * Returns true on every device; it does not read the SDK level.
     */
    public static boolean isGingerbreadOrLater()
    {
        return true;
    }

    /**
     * Parses a long-form date such as "March 5,2030,2:15 PM" and reformats it as MM.dd.yyyy, the
     * format that getRemainingDays and getCheckExpiredData parse. Text that fails to parse gives
     * "Unlimited".
     */
    public static String getExpireDate(String expData) {
        String retString = "Unlimited";
        try {
            // The month name and AM/PM marker are parsed with the default locale, so English month
            // names match only under an English default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d,yyyy,h:mm a");
            Date d = sdf.parse(expData);
            sdf = new SimpleDateFormat("MM.dd.yyyy");
            retString = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retString;
    }

    /**
     * Measures from now to local midnight at the start of the given date. Integer division
     * truncates toward zero, so 36 hours left shows "(1days)". Anything from just under a day
     * ahead to just under a day past shows "(0days)"; only a full day or more past shows
     * "(Expired)". Any parse failure returns an empty string.
     */
    public static String getRemainingDays(String expData){
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
            Date d = sdf.parse(expData);
            long time = d.getTime() - System.currentTimeMillis();
            int daysleft = (int) (time/1000/60/60/24);

            if(daysleft < 0 ){
                return "(Expired)";
            }
            return "("+daysleft+"days)";
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Returns true only when the MM.dd.yyyy date still lies in the future, meaning it has not yet
     * expired. A date that is past, unparsable or null gives false.
     */
    public static boolean getCheckExpiredData(String expData)
    {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
            Date d = sdf.parse(expData);
            if (d != null)
            {
                long time = d.getTime() - System.currentTimeMillis();
                if(time > 0)
                {
                    return true;
                }
            }
        } catch(Exception e)
        {

        }
        return false;
    }

    /**
     * Each call builds a new list, so callers can change it freely; the first constructor argument
     * is the key and the second is the menu label.
     */
    public static List<GenreModel> getSortKeyModels(){
        List<GenreModel> genreList = new ArrayList<>();
        GenreModel genreModelFirst = new GenreModel("first_letter", "Sort By First Letter");
        GenreModel genreModelGenre = new GenreModel("genre", "Sort By Genre");
        GenreModel genreModel = new GenreModel("year", "Sort By Year");
        GenreModel genreModel3 = new GenreModel("time", "Sort By Time");
        genreList.add(genreModelFirst);
        genreList.add(genreModelGenre);
        genreList.add(genreModel);
        genreList.add(genreModel3);
        return genreList;
    }

    /**
     * Matches ignoring case against each model's getId and builds a new list on every check; when
     * nothing matches, including for null, it returns 0, the "added" entry.
     */
    public static int getXCSortPosition(String value){
        for(int i = 0 ; i < getXCSortModels().size() ; i++){
            if(getXCSortModels().get(i).getId().equalsIgnoreCase(value)){
                return i;
            }
        }
        return 0;
    }

    public static List<GenreModel> getXCSortModels(){
        List<GenreModel> genreList = new ArrayList<>();
        GenreModel genreModelFirst = new GenreModel("added", "Sort By Added");
        GenreModel genreModelGenre = new GenreModel("number", "Sort By Number");
        GenreModel genreModel = new GenreModel("a_z", "Sort By A-Z");
        GenreModel genreModel3 = new GenreModel("z_a", "Sort By Z-A");
        genreList.add(genreModelFirst);
        genreList.add(genreModelGenre);
        genreList.add(genreModel);
        genreList.add(genreModel3);
        return genreList;
    }

    /**
     * Keys and labels are passed through unchanged, so the visible text is fixed English rather
     * than a string resource.
     */
    public static List<GenreModel> getSortModels(){
        List<GenreModel> genreList = new ArrayList<>();
        GenreModel genreModelFirst = new GenreModel("added", "By addtime");
        GenreModel genreModelGenre = new GenreModel("rating", "By rating");
        GenreModel genreModel = new GenreModel("name", "By title");
        GenreModel genreModel3 = new GenreModel("top", "Rating");
        GenreModel genreModel4 = new GenreModel("hd", "HD only");
        GenreModel genreModel5 = new GenreModel("last_ended", "Not ended");
        genreList.add(genreModelFirst);
        genreList.add(genreModelGenre);
        genreList.add(genreModel);
        genreList.add(genreModel3);
        genreList.add(genreModel4);
        genreList.add(genreModel5);
        return genreList;
    }

    /**
     * The order here gives the position of each option in the record-sort menu.
     */
    public static List<GenreModel> getRecordSortModels(){
        List<GenreModel> genreList = new ArrayList<>();
        GenreModel genreModelFirst = new GenreModel("descending", "Descending");
        GenreModel genreModelGenre = new GenreModel("ascending", "Ascending");
        GenreModel genreModel = new GenreModel("a_z", "A-Z");
        GenreModel genreModel3 = new GenreModel("z_a", "Z-A");
        GenreModel genreModel4 = new GenreModel("channel", "Channel");
        genreList.add(genreModelFirst);
        genreList.add(genreModelGenre);
        genreList.add(genreModel);
        genreList.add(genreModel3);
        genreList.add(genreModel4);
        return genreList;
    }

    public static List<GenreModel> getRenameModel(){
        List<GenreModel> genreList = new ArrayList<>();
        GenreModel genreModelFirst = new GenreModel("rename", "Rename");
        GenreModel genreModelGenre = new GenreModel("delete", "Delete");
        genreList.add(genreModelFirst);
        genreList.add(genreModelGenre);
        return genreList;
    }

    /**
     * Builds a watch URL for the video id and lets the system choose an app for ACTION_VIEW. If
     * nothing can handle it, startActivity throws ActivityNotFoundException.
     */
    public static void watchYoutubeVideo(Context context,String id){
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        context.startActivity(appIntent);
    }

    /**
     * The index of each entry must match getLanguageCode's list: position 0, the system language,
     * maps to "en", and "Hindi" at position 9 maps to "hi".
     */
    public static List<String> getLanguageLists(Context context){
        List<String> translateList = new ArrayList<>();
        translateList.add(context.getString(R.string.system_language));
        translateList.add(context.getString(R.string.english));
        translateList.add(context.getString(R.string.french));
        translateList.add(context.getString(R.string.german));
        translateList.add(context.getString(R.string.italian));
        translateList.add(context.getString(R.string.spanish));
        translateList.add(context.getString(R.string.portuguese));
        translateList.add(context.getString(R.string.turkish));
        translateList.add(context.getString(R.string.nederlands));
        translateList.add("Hindi");
        translateList.add(context.getString(R.string.russion));
        return translateList;
    }

    /**
     * Turns the saved language position into an ISO code using the same order as getLanguageLists;
     * a position past the end falls back to "en".
     */
    public static String getLanguageCode(Context c){
        SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(c);
        int languageCode = sharedPreferenceHelper.getSharedPreferenceLanguagePosition();
        List<String> languageCodes = new ArrayList<>();
        languageCodes.add("en");
        languageCodes.add("en");
        languageCodes.add("fr");
        languageCodes.add("de");
        languageCodes.add("it");
        languageCodes.add("es");
        languageCodes.add("pt");
        languageCodes.add("tr");
        languageCodes.add("nl");
        languageCodes.add("hi");
        languageCodes.add("ru");

        if(languageCode < languageCodes.size()){
            return languageCodes.get(languageCode);
        } else {
            return languageCodes.get(0);
        }

    }

    /**
     * Sets the JVM default locale and updates this activity's resource configuration, so strings
     * looked up afterwards resolve in the new language; views already inflated keep their old text
     * until they are recreated.
     */
    public static void setLocale(Activity activity, String languageCode)
    {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Index 0 is the disable option, followed by the two player choices in fixed order.
     */
    public static List<String> getExternalPlayerList(Context context){
        List<String> externalPlayerStrings = new ArrayList<>();
        externalPlayerStrings.add(context.getString(R.string.disable));
        externalPlayerStrings.add(context.getString(R.string.vlc_player));
        externalPlayerStrings.add(context.getString(R.string.exo_player));
        return externalPlayerStrings;
    }

    public static List<String> getAutoStartOnOff(Context context){
        List<String> externalPlayerStrings = new ArrayList<>();
        externalPlayerStrings.add(context.getString(R.string.off));
        externalPlayerStrings.add(context.getString(R.string.on));
        return externalPlayerStrings;
    }

    /**
     * Six timeout labels in ascending order from three to twenty-five seconds.
     */
    public static List<String> getOsdData(Context context){
        List<String> dataStrings = new ArrayList<>();
        dataStrings.add(context.getString(R.string.three_second));
        dataStrings.add(context.getString(R.string.five_second));
        dataStrings.add(context.getString(R.string.ten_second));
        dataStrings.add(context.getString(R.string.fifteen_second));
        dataStrings.add(context.getString(R.string.twenty_second));
        dataStrings.add(context.getString(R.string.twenty_five_second));
        return dataStrings;
    }

    /**
     * The field is focused first so the input method attaches to it when the keyboard appears.
     */
    public static void showKeyboard(EditText editText, Context c){

        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Clearing focus first stops the field from taking input again, and the field's window token
     * tells the input method which window's keyboard to hide.
     */
    public static void hideSoftKeyboard(EditText editText, Context c) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * Picks the most accurate size query the running SDK level supports, checking the newest level
     * first; the level comes from ExoPlayer's Util.SDK_INT.
     */
    private static Point getDisplaySize(Display display){
        Point point = new Point();

        if (Util.SDK_INT >= 23) {
            getDisplaySizeV23(display, point);
        } else if (Util.SDK_INT >= 17) {
            getDisplaySizeV17(display, point);
        } else if (Util.SDK_INT >= 16) {
            getDisplaySizeV16(display, point);
        } else {
            getDisplaySizeV9(display, point);
        }
        return point;



    }

    /**
     * Uses the first supported display mode's physical resolution; if the display reports no
     * modes, outSize is left as it was, which is 0,0 when called from getDisplaySize.
     */
    private static void getDisplaySizeV23(Display display, Point outSize) {
        Display.Mode[] supportedModes = display.getSupportedModes();
        if(supportedModes.length > 0) {
            Display.Mode mode = supportedModes[0];
            outSize.x = mode.getPhysicalWidth();
            outSize.y = mode.getPhysicalHeight();
        }
    }

    @TargetApi(17)
    private static void getDisplaySizeV17(Display display, Point outSize) {
        // getRealSize includes areas such as the navigation bar, unlike getSize below.
        display.getRealSize(outSize);
    }

    @TargetApi(16)
    private static void getDisplaySizeV16(Display display, Point outSize) {
        display.getSize(outSize);
    }

    @SuppressWarnings("deprecation")
    private static void getDisplaySizeV9(Display display, Point outSize) {
        // The deprecated width and height getters exclude system decorations.
        outSize.x = display.getWidth();
        outSize.y = display.getHeight();
    }
    /**
     * Uses shared external storage when it is mounted, or when it is built in and not removable;
     * otherwise it uses the app's private files directory.
     */
    public static File getDefaultAssetsPath(Context context) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable() ? getExternalDir(context):context.getFilesDir();
    }
    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    /**
     * The context argument is not read; the path is always the primary external storage root.
     */
    public static File getExternalDir(Context context) {
        return new File(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Produces a one-field JSON body whose mac_address key holds the given value, with JSON
     * escaping applied; an empty string is returned if building it fails.
     */
    public static String getBodyObject(String address) {
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("mac_address", address);
            return jSONObject.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Removes each of the characters | ! / @ # $ ` % & and : from the name. The pipe and dollar
     * are escaped because replaceAll treats its pattern as a regex.
     */
    public static String checkIllegalCharacters(String str) {
        return str.replaceAll("\\|", "").replaceAll("!", "").replaceAll("/", "").replaceAll("@", "").replaceAll("@", "").replaceAll("#", "").replaceAll("\\$", "").replaceAll("`", "").replaceAll("%", "").replaceAll("%", "").replaceAll("&", "").replaceAll(":", "");
    }

    /**
     * Counts existing recordings whose names contain the requested name and appends that count as
     * a suffix. For "news", with "news" and "news_1" already present, the count is 2 and the
     * result is "news_2"; with no match the name is returned as it is.
     */
    public static String checkAvailableFileName(String fileName, List<RecordedFileModels> recordedFileModels) {
        String finalStr = fileName;
        int manyIndex = 0;
        for (RecordedFileModels fileModel : recordedFileModels) {
            if (fileModel.getFileName().contains(finalStr)) {
                manyIndex++;
            }
        }
        if (manyIndex != 0) {
            finalStr = fileName + "_" + manyIndex;
        }
        return finalStr;

    }
    /**
     * Zero-pads each part to at least two digits: 3725 seconds becomes "01:02:05". Hours are not
     * capped, so 100 hours gives "100:00:00".
     */
    public static String convertSecToHour(int seconds) {
        int hours = seconds / 3600;
        int minutes = ((seconds % 3600) / 60);
        int secs = (seconds % 60);
        String timeString = String.format("%02d:%02d:%02d", hours, minutes, secs);
        return timeString;
    }
    /**
     * Leftover seconds are dropped, not rounded: 5,459 seconds is 1 hour 30 minutes, giving "01h
     * 30m".
     */
    public static String convertMovieSecToHour(int seconds) {
        int hours = seconds / 3600;
        int minutes = ((seconds % 3600) / 60);
        String timeString = String.format("%02dh %02dm", hours, minutes);
        return timeString;
    }

    /**
     * 135 minutes splits into 2 hours and 15 minutes, giving "02h 15m".
     */
    public static String convertMovieMinuteToHour(int minutes) {
        int hours = minutes / 60;
        int mins = minutes % 60;
        String timeString = String.format("%02dh %02dm", hours, mins);
        return timeString;
    }

    /**
     * Rounds any leftover seconds up to the next minute and always shows seconds as 00: 125
     * seconds becomes "00:03:00".
     */
    public static String getRecordingTotalLength(int seconds) {
        int hours = seconds / 3600;
        int minutes = ((seconds % 3600) / 60);

        if ((seconds % 60) > 0) {
            minutes = minutes + 1;
        }
        String timeString = String.format("%02d:%02d:%02d", hours, minutes, 0);
        return timeString;
    }
    /**
     * Shows hours only when there is at least one: 125 seconds gives "02:05", while 3725 seconds
     * gives "01:02:05".
     */
    public static String convertSecToMovieHour(int seconds) {
        int hours = seconds / 3600;
        int minutes = ((seconds % 3600) / 60);
        int secs = (seconds % 60);
        String timeString = "";
        if (hours > 0) {
            timeString = String.format("%02d:%02d:%02d", hours, minutes, secs);
        } else {
            timeString = String.format("%02d:%02d", minutes, secs);
        }
        return timeString;
    }

    /**
     * Grabs the sync frame nearest to position 1000 in the stream, then releases the retriever's
     * native resources; the result may be null if no frame can be decoded.
     */
    public static Bitmap getBitmapFromUri(Context context, String url){
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        mmr.setDataSource(url);
        long time = 1000;
        Bitmap bitmap = mmr.getFrameAtTime(time, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        mmr.release();
        return bitmap;
    }

    /**
     * Encodes at JPEG quality 100, so any alpha is lost. Base64.DEFAULT inserts line breaks, and
     * StringToBitMap's DEFAULT decode accepts them.
     */
    public static String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * Turning off inScaled keeps the decoded pixels at their stored size rather than scaling them
     * for screen density. Bad Base64 is caught and returns null, and undecodable image bytes also
     * give null from decodeByteArray.
     */
    public static Bitmap StringToBitMap(String encodedString) {
        try {
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bFrameImage = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length, options);
            return bFrameImage;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Follows only 301 and 302 responses, by hand and recursively, reading the Location header at
     * each hop, and returns the last URL reached. Automatic following is turned off so that each
     * hop's Location can be seen. Any exception keeps the URL from before that hop.
     */
    public static String getRedirectUrl(String urlString)
    {
        try
        {
            HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
            conn.setInstanceFollowRedirects( false );
            conn.connect();
            conn.getInputStream();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
            {
                final String location = conn.getHeaderField("Location");
                urlString = getRedirectUrl(location);
            }
        }
        catch (Exception e)
        {

        }
        return urlString;
    }

    /**
     * Takes an expiry time in epoch seconds, which is why it multiplies by 1000. Null or 0 returns
     * "unlimited" in lower case, unlike getExpireDate's "Unlimited". Other values are formatted as
     * MM.dd.yyyy in the default time zone.
     */
    public static String getDate(Long expiryTimeStamp) {
        String retValue = "unlimited";
        if (expiryTimeStamp == null) return "unlimited";

        try {
            if (expiryTimeStamp != 0) {
                Long timeStamp = expiryTimeStamp;
                try {
                    Calendar cal = Calendar.getInstance(Locale.getDefault());
                    cal.setTimeInMillis(timeStamp * 1000L);
                    String date = DateFormat.format("MM.dd.yyyy", cal).toString();

                    return date;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    /**
     * Pairs an app package with the activity class to launch in it. The fields are
     * package-private, so only code in this package can read them.
     */
    public static class VLCPackageInfo {
        final String activityName;
        final String packageName;

        VLCPackageInfo(String packageName, String activityName) {
            this.packageName = packageName;
            this.activityName = activityName;
        }
    }

    /**
     * Same pairing as VLCPackageInfo, but with public fields so that callers outside this package
     * can build a launch intent from them.
     */
    public static class MXPackageInfo {
        public final String activityName;
        public final String packageName;

        MXPackageInfo(String packageName, String activityName) {
            this.packageName = packageName;
            this.activityName = activityName;
        }
    }
}
