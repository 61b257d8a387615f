package com.galvalio.mytvonline.apps;

import com.galvalio.mytvonline.helper.SharedPreferenceHelper;
import com.galvalio.mytvonline.models.CategoryModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Constants {
    public static int LOAD_MORE = 100;

    // ids of the built-in live categories, in the order BaseActivity lists them; the user's groups follow from 6000 on
    public static final String add_group_id = "1000";
    public static final String all_id = "2000";
    public static final String fav_id = "3000";
    public static final String recent_id = "4000";
    public static final String lock_id = "5000";

    public static final String Add_group = "Add Group";
    public static final String ALL = "All";
    public static final String Favorites = "Favorites";
    public static final String Recently_Viewed = "Recently Viewed";
    public static final String Lock = "Lock";

    // adult categories found while loading the portal; "-1000" = none
    public static String xxx_category_id = "-1000";
    public static String xxx_vod_category_id = "-1000";

    public static final String PREF_NAME = "NEWTV";
    public static final String FIRST_LAUNCH = "first_launch";
    public static final String PLAYLIST_POS = "pos";
    public static final String TYPE_XC = "xc";

    public static void getLiveFilter(List<String> invisible) {
        NewTVApp.live_categories_filter = getFilter(new SharedPreferenceHelper(NewTVApp.getInstance()).getSharedPreferenceLiveCategory(), invisible);
    }

    public static void getVodFilter(List<String> invisible) {
        NewTVApp.vod_categories_filter = getFilter(new SharedPreferenceHelper(NewTVApp.getInstance()).getSharedPreferenceVodCategory(), invisible);
    }

    public static void getSeriesFilter(List<String> invisible) {
        NewTVApp.series_categories_filter = getFilter(new SharedPreferenceHelper(NewTVApp.getInstance()).getSharedPreferenceSeriesCategory(), invisible);
    }

    // the hidden list holds category ids (HideVodCategoryDlgFragment) or names
    private static List<CategoryModel> getFilter(List<CategoryModel> categories, List<String> invisible) {
        List<CategoryModel> filter = new ArrayList<>();
        for (CategoryModel category : categories) {
            if (invisible == null || !(invisible.contains(category.getId()) || invisible.contains(category.getName())))
                filter.add(category);
        }
        return filter;
    }

    public static SimpleDateFormat getEPGTimeFormat() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    // XC server_info: timestamp_now (epoch s) and time_now (server's wall clock) give the server's time zone
    public static void setServerTimeOffset(long timestamp_now, String time_now) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long offset_min = Math.round((format.parse(time_now).getTime() - timestamp_now * 1000) / 900000.0) * 15;
            NewTVApp.fromTimeZone = String.format(Locale.US, "GMT%s%02d:%02d", offset_min < 0 ? "-" : "+", Math.abs(offset_min) / 60, Math.abs(offset_min) % 60);
        } catch (Exception ignored) {
        }
    }
}
