package com.ixberia.rgc.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.content.RestrictedListItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Grouped lists, locked menu items and the date formats of the profile.
 */
public class GeneralHelper {

    /** Shown to the user. */
    private static final String HUMAN_DATE = "dd.MM.yyyy";
    /** Stored and sent to the web service. */
    private static final String MYSQL_DATE = "yyyy-MM-dd";
    /** Facebook's birthday. */
    private static final String FACEBOOK_DATE = "MM/dd/yyyy";
    /**
     * Prefix of the preference keys that mark a restricted item as unlocked.
     */
    private static final String UNLOCKED_PREFIX = "unlocked_";

    /**
     * The item at a position counted across the groups, in the map's order.
     */
    public static ListItem getItemFromMap(Map<String, List<ListItem>> map, int position) {
        // Positions follow the map's iteration order, so the map needs a stable one.
        for (List<ListItem> group : map.values()) {
            if (position < group.size())
                return group.get(position);
            // E.g. groups of 3 and 2: position 4 drops to 1, the second item of the second group.
            position -= group.size();
        }
        throw new IndexOutOfBoundsException("No item at " + position);
    }

    /** A restricted item stays locked until its code was entered once. */
    public static boolean isLocked(Context context, ListItem item) {
        // Items that are not restricted are never locked; a restricted one stays locked until its
        // flag is stored.
        return item instanceof RestrictedListItem && !preferences(context).getBoolean(unlockedKey(item), false);
    }

    /** Stores the item as unlocked, for good. */
    public static void unlockMenuItem(Context context, ListItem item) {
        // Only for restricted items; unlockedKey casts and throws ClassCastException for any other
        // item.
        preferences(context).edit().putBoolean(unlockedKey(item), true).commit();
    }

    /** Items of the same title with other codes stay locked apart. */
    private static String unlockedKey(ListItem item) {
        // E.g. title Spa with code 42 gives the key unlocked_Spa_42.
        return UNLOCKED_PREFIX + item.getTitle() + "_" + ((RestrictedListItem) item).getUnlockCode();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
    }

    /** yyyy-MM-dd to dd.MM.yyyy; an empty or unreadable date gives "". */
    public static String getHumanDateStringFromMySQLDateString(String date) {
        return convertDateStringToOtherDateString(date, MYSQL_DATE, HUMAN_DATE);
    }

    /** MM/dd/yyyy to dd.MM.yyyy; an empty or unreadable date gives "". */
    public static String getHumanDateStringFromFacebookDateString(String date) {
        return convertDateStringToOtherDateString(date, FACEBOOK_DATE, HUMAN_DATE);
    }

    /** dd.MM.yyyy to a date; null when it can't be read. */
    public static Date getDateFromHumanDateString(String date) {
        try {
            // Parsing is lenient: 31.02.2021 reads as 3 March 2021.
            return new SimpleDateFormat(HUMAN_DATE, Locale.US).parse(date);
        } catch (ParseException e) {
            Log.w("RGC DATE", "Unreadable date: " + date);
            return null;
        }
    }

    /** Reads a date in one format and writes it in another; an empty or unreadable date gives "". */
    public static String convertDateStringToOtherDateString(String date, String fromFormat, String toFormat) {
        // Returns before parsing, so an empty date logs no warning.
        if (date == null || date.equals(""))
            return "";
        try {
            Date d = new SimpleDateFormat(fromFormat, Locale.US).parse(date);
            // E.g. 2021-03-04 becomes 04.03.2021, as does Facebook's 03/04/2021.
            return new SimpleDateFormat(toFormat, Locale.US).format(d);
        } catch (ParseException e) {
            Log.w("RGC DATE", "Unreadable date: " + date);
            return "";
        }
    }
}
