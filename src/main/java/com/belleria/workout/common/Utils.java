/*
 * Static helpers for a workout app, covering weekday numbering (Monday 1 to Sunday 7), week
 * boundaries, date parsing and formatting, durations, unit-aware distance text, polyline and
 * Base64 bitmap encoding, file, network and database reads, and temperature conversion. The one
 * shared state is the "Unit" entry in the "UnitSwitch" preferences. The distance formatters read
 * it through MainApplication.mContext, so that context must be set before they are called. Any
 * stored value other than exactly "Kilometers" makes them produce feet and miles.
 * getFormatDistance_Value and getFormatDistance_Unit use the same thresholds, so a number and its
 * unit label always agree.
 */
package com.belleria.workout.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.android.libraries.maps.model.LatLng;
import com.belleria.sportmanager.datamanager.database.DatabaseHelper;
import com.belleria.sportmanager.datamanager.datamodel.RecordData;
import com.belleria.sportmanager.training.Item;
import com.belleria.workout.MainApplication;
import com.belleria.workout.R;
import com.belleria.workout.data.PartyData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {


    public static final String TAG = "Utils";

    /**
     * Calendar numbers Sunday 1 through Saturday 7; subtracting 1 gives Sunday 0, which is
     * remapped to 7, so Monday is 1 and Sunday is 7.
     */
    public static int getToDay() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? day + 7 : day;
    }

    /**
     * Same mapping as getToDay, but for the given epoch millisecond in the default time zone.
     */
    public static int getDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return day == 0 ? day + 7 : day;
    }

    //get monday of current week
    public static Calendar getMondayOfThisWeek() {
        // On a Wednesday the day is 3, so the date moves back 2 days; the time fields are then
        // cleared so the result is that Monday at midnight.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day == 0)
            day = 7;

        calendar.add(Calendar.DATE, -day + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    //get sunday of current week
    public static Calendar getSundayOfThisWeek() {
        // Moves forward 7 minus the weekday, so a Sunday stays put; unlike the Monday helper, the
        // current time of day is kept.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day == 0)
            day = 7;

        calendar.add(Calendar.DATE, -day + 7);
        return calendar;
    }

    /**
     * Whole elapsed days, truncated toward zero. Two moments 2 hours apart that straddle midnight
     * give 0, and the day-of-year check then bumps that to 1 so different calendar days are never
     * reported as the same day.
     */
    public static int daysOfTwo(Calendar day1, Calendar day2) {
        long diff = (day2.getTimeInMillis() - day1.getTimeInMillis()) / (24 * 60 * 60 * 1000);

        if (diff == 0 && day2.get(Calendar.DAY_OF_YEAR) != day1.get(Calendar.DAY_OF_YEAR))
            diff++;

        return (int) diff;
    }

    public static String getDateTime(String format, long time) {

        // Uses the default locale and time zone; a new formatter per call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat simpleDate = new SimpleDateFormat(format);
        Date date = new Date();
        date.setTime(time);
        return simpleDate.format(date);
    }

    public static long stringDateToTime(String format, final String strDate) {
        SimpleDateFormat simpleDate = new SimpleDateFormat(format);

        try {
            Date result = simpleDate.parse(strDate);

            return result.getTime();
        } catch (ParseException e) {
            // -1 signals an unparseable string; callers must check for it before using the value
            // as a time.
            return -1;
        }

    }


    public static Date stringToDate(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date;
        try {
            date = dateFormat.parse(dateString);
            return date;
        } catch (ParseException e) {
            // unparseable input yields null
        }
        return null;
    }


    /**
     * Example: 3725 seconds gives hour 1, minutes 2, second 5, so "01:02:05"; 125 seconds has no
     * hour and becomes "02:05".
     */
    public static String getDuration(long total_sec) {
        final long hour_convert = 60 * 60;
        final long min_convert = 60;
        long hour = total_sec / hour_convert;
        long minutes = (total_sec % hour_convert) / min_convert;
        long second = ((total_sec % hour_convert) % min_convert);

        if (hour > 0)
            return String.format("%02d:%02d:%02d", hour, minutes, second);
        else
            return String.format("%02d:%02d", minutes, second);

    }

    /**
     * True only when the language is "zh" and the country is "CN", ignoring case; both codes are
     * logged.
     */
    public static boolean isZhRCN() {
        String language = getLanguageCode();
        String country = getCountryCode();
        if (language.equalsIgnoreCase("zh") && country.equalsIgnoreCase("cn"))
            return true;
        else
            return false;
    }

    public static boolean isKO() {
        String language = getLanguageCode();
        if (language.equalsIgnoreCase("ko"))
            return true;
        else
            return false;
    }

    private static String getCountryCode() {
        String country = Locale.getDefault().getCountry();
        Log.d(TAG, "country:" + country);
        return country;
    }

    private static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        Log.d(TAG, "language:" + language);
        return language;
    }

    public static void setMapSwitchType(Context context, String type) {
        // Stores the choice under "MapType" in the "MapSwitch" preferences; commit writes
        // synchronously.
        SharedPreferences prefs = context.getSharedPreferences(
                "MapSwitch", Context.MODE_PRIVATE);
        prefs.edit().putString("MapType", type).commit();
    }

    public static String getMapSwitchType(Context context) {
        return "Google";
    }

    /**
     * Multipliers from metric to imperial units: metres to feet, centimetres to inches, kilograms
     * to pounds, km/h to mph and kilometres to miles.
     */
    public static double CONVERT_VALUE_M_FT = 3.28083;
    public static double CONVERT_VALUE_CM_INCH = 0.3937;
    public static double CONVERT_VALUE_KG_LB = 2.20462;
    public static double CONVERT_VALUE_KMH_MIH = 0.62137;
    public static double CONVERT_VALUE_KM_MI = 0.62137;

    /**
     * Input is in metres. Metric example: 1500 gives "1.50km" and 800 gives "800m". Imperial
     * example: 2000 m is about 6561.7 ft, which is at least 5280, so it becomes "1.24mi", while
     * 500 m stays "1640ft".
     */
    public static String getDistance(double distance) {
        String strMile = "";
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
            if (distance >= 1000f) {
                distance /= (double) 1000;
                strMile = String.format("%.2fkm", distance);
            } else {
                strMile = String.format("%.0fm", distance);
            }
        } else {
            distance *= CONVERT_VALUE_M_FT;
            if (distance >= 5280f) {
                distance /= (double) 5280f;
                strMile = String.format("%.2fmi", distance);
            } else {
                strMile = String.format("%.0fft", distance);
            }
        }
        return strMile;
    }

    /**
     * Always the small unit, metres or feet, rounded to whole numbers with no switch to km or
     * miles.
     */
    public static String getDistance_m(double distance) {
        String strMile = "";
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
            strMile = String.format("%.0fm", distance);
        } else {
            distance *= CONVERT_VALUE_M_FT;
            strMile = String.format("%.0fft", distance);
        }
        return strMile;
    }

    /**
     * Returns only the number; the switch to the large unit happens at 1000 m in metric, or at
     * 5280 ft (about 1609 m) in imperial.
     */
    public static String getFormatDistance_Value(float distance) {
        String strMile = "";
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
            if (distance < 1000f)
                strMile = getFormatDistanceM(distance);
            else
                strMile = getFormatDistanceKM(distance);
        } else {
            if (CONVERT_VALUE_M_FT * distance < 5280f)
                strMile = getFormatDistanceM(distance);
            else
                strMile = getFormatDistanceKM(distance);
        }
        return strMile;
    }


    /**
     * Converts to feet itself in imperial mode, so callers pass metres in both modes.
     */
    public static String getFormatDistanceM(float distance) {
        String strMile = "";
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers"))
            strMile = String.format("%.0f", distance);
        else
            strMile = String.format("%.0f", CONVERT_VALUE_M_FT * distance);


        return strMile;
    }

    /**
     * Precision shrinks as the value grows: 5000 m gives "5.00", 12345 m gives "12.3", and 150000
     * m gives "150". Exactly zero prints as "0" rather than "0.00".
     */
    public static String getFormatDistanceKM(float distance) {
        String strMile = "";
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
            distance /= 1000f;

            if (distance == 0 || distance >= 100f) {
                strMile = String.format("%.0f", distance);
            } else if (distance < 10f) {
                strMile = String.format("%.2f", distance);
            } else { //distance >=10f
                strMile = String.format("%.1f", distance);
            }
        } else {
            // Metres become feet, then feet become miles.
            double distanceMi = CONVERT_VALUE_M_FT * distance / 5280f; //5280ft=1mi
            if (distanceMi == 0 || distanceMi >= 100f) {
                strMile = String.format("%.0f", distanceMi);
            } else if (distanceMi < 10f) {
                strMile = String.format("%.2f", distanceMi);
            } else { //distance >=10f
                strMile = String.format("%.1f", distanceMi);
            }
        }
        return strMile;
    }

    /**
     * Label to pair with getFormatDistance_Value; it must keep the same thresholds or the number
     * and the unit would disagree.
     */
    public static String getFormatDistance_Unit(float distance) {
        String strMile = "";
        if (Utils.getUnitSwitchType(MainApplication.mContext).contentEquals("Kilometers")) {
            if (distance < 1000f)
                strMile = "m";
            else
                strMile = "km";
        } else {
            if (CONVERT_VALUE_M_FT * distance < 5280f)
                strMile = "ft";
            else
                strMile = "mi";
        }
        return strMile;
    }

    /**
     * Maps a stored third-party service name to its localized display string; returns null for a
     * null data object or an unrecognized name.
     */
    public static String getPartyDataLocalName(Context context, PartyData data) {
        if (data == null)
            return null;

        String name = data.getPartyName();

        // matches tests the whole string against a regex; these literal names contain no special
        // characters, so it acts as an exact, case-sensitive comparison.
        if (name.matches("Strava"))
            return context.getString(R.string.thirdparty_Strava);
        else if (name.matches("TrainingPeaks"))
            return context.getString(R.string.thirdparty_TrainingPeaks);
        else if (name.matches("Xingzhe"))
            return context.getString(R.string.thirdparty_Xingzhe);
        else if (name.matches("Belleria"))
            return context.getString(R.string.thirdparty_Belleria);
        else if (name.matches("BelleriaCN"))
            return context.getString(R.string.thirdparty_BelleriaCN);

        return null;

    }


    public static boolean saveJsonFile(JSONObject json, String filePath) {

        Log.d(TAG, "saveJsonFile filePath = " + filePath);

        try {

            String jsonString = json.toString();

            File file = new File(filePath);
            // Creates any missing parent directories first, so FileOutputStream can open a path in
            // a new folder.
            file.getParentFile().mkdirs();
            try (FileOutputStream output = new FileOutputStream(file)) {
                // getBytes uses the platform default charset; try-with-resources closes the stream
                // even if the write throws.
                output.write(jsonString.getBytes());
            }

            return true;
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

        return false;
    }

    /**
     * date is an eight-digit yyyyMMdd string read as an integer: %100 gives the day, %10000/100
     * the month, and /10000 the year. The result is the 7-day span for the given 1-based week
     * counted from that day, formatted as "yyyy/MM/dd-yyyy/MM/dd".
     */
    public static String getPeriodTime(String date, int week) {

        Date startDate = new Date();
        startDate.setDate(Integer.valueOf(date) % 100);
        // Date months are zero-based and Date years count from 1900, hence the -1 and -1900.
        startDate.setMonth(Integer.valueOf(date) % 10000 / 100 - 1);
        startDate.setYear(Integer.valueOf(date) / 10000 - 1900);


        Date endDate = new Date();
        endDate.setDate(Integer.valueOf(date) % 100);
        endDate.setMonth(Integer.valueOf(date) % 10000 / 100 - 1);
        endDate.setYear(Integer.valueOf(date) / 10000 - 1900);

        // Week 1 starts on the given day and week 2 starts 7 days later. Days beyond the month's
        // end roll into the following month because Date is lenient.
        startDate.setDate(Integer.valueOf(date) % 100 + (week - 1) * 7);
        String startTime = Utils.getDateTime("yyyy/MM/dd", startDate.getTime());

        endDate.setDate(Integer.valueOf(date) % 100 + 6 + (week - 1) * 7);
        String endTime = Utils.getDateTime("yyyy/MM/dd", endDate.getTime());

        return startTime + "-" + endTime;
    }

    /**
     * Encoded polyline format: each coordinate is scaled by 1e5, rounded, and stored as the
     * difference from the previous point. The first point is measured from 0,0, so the order of
     * points matters.
     */
    public static String encodePoly(List<LatLng> path) {
        long lastLat = 0;
        long lastLng = 0;

        final StringBuffer result = new StringBuffer();

        for (final LatLng point : path) {
            long lat = Math.round(point.latitude * 1e5);
            long lng = Math.round(point.longitude * 1e5);

            long dLat = lat - lastLat;
            long dLng = lng - lastLng;

            encodePoly(dLat, result);
            encodePoly(dLng, result);

            lastLat = lat;
            lastLng = lng;
        }

        return result.toString();
    }

    private static void encodePoly(long v, StringBuffer result) {
        // Shifting left keeps the sign in the lowest bit, and negatives are inverted so the value
        // is non-negative. For example, -1 becomes 1 and 1 becomes 2.
        v = v < 0 ? ~(v << 1) : v << 1;
        // Emits 5-bit chunks, lowest first, with 0x20 marking that more follow, plus 63 to land in
        // printable ASCII. For example, 40 becomes 80, which is emitted as 'o' (16 | 0x20 + 63)
        // then 'A' (2 + 63), giving "oA".
        while (v >= 0x20) {
            result.append(Character.toChars((int) ((0x20 | (v & 0x1f)) + 63)));
            v >>= 5;
        }
        result.append(Character.toChars((int) (v + 63)));
    }


    //encode
    public static String encodeTobase64(Bitmap image) {
        Bitmap immagex = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. Base64.DEFAULT inserts line
        // breaks into long output.
        immagex.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    //decode
    public static Bitmap decodeBase64(String input) {
        if (input == null)
            return null;

        // Flag 0 is Base64.DEFAULT, matching the encoder. decodeByteArray returns null if the
        // bytes are not an image.
        byte[] decodedByte = Base64.decode(input, 0);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }


    /**
     * Expects data.topics[0].items[0] and converts only that first item. Any missing key, empty
     * array or malformed JSON lands in the catch and yields null.
     */
    public static Item convertTrainingItem(String content) {

        try {

            JSONObject jsonRootObject = new JSONObject(content);
            JSONObject data = jsonRootObject.getJSONObject("data");
            JSONArray topicArray = data.getJSONArray("topics");
            JSONObject topicObject = topicArray.getJSONObject(0);
            JSONArray item_List = topicObject.getJSONArray("items");
            JSONObject exerciseItemObject = item_List.getJSONObject(0);

            return com.belleria.sportmanager.training.Utils.jsonStringToItem(exerciseItemObject.toString());

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }


    public static String readTextFile(String mLocalFile) {

        StringBuilder content = new StringBuilder();
        BufferedReader mBufferedReader = null;
        try {
            File mTempfile = new File(mLocalFile);
            FileInputStream mFInputStream = new FileInputStream(mTempfile);
            mBufferedReader = new BufferedReader(new InputStreamReader(mFInputStream));

            String line;
            // readLine strips line terminators, so the lines are joined with no separators. On an
            // IOException, whatever was read so far (possibly an empty string) is returned.
            while ((line = mBufferedReader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (mBufferedReader != null)
                    mBufferedReader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return content.toString();
    }


    public static String getMimeType(String url) {
        // Returns the lowercased file extension taken from the URL, not a full MIME type, and an
        // empty string when there is none.
        return MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
    }

    public static int getVersionCode() {
        int versionCode = 0;
        try {
            // Reads this app's own package info; if the lookup fails, the value stays 0.
            versionCode = MainApplication.mContext.getPackageManager().getPackageInfo(MainApplication.mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }


    //get bitmap from url
    public static Bitmap getBitmapFromURL(String src) {
        try {

            // Blocking network I/O; Android rejects it on the main thread, so call it from a
            // background thread.
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                try (InputStream input = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(input);
                }
            } finally {
                // Runs after the return inside the try as well, so the connection is released on
                // success and on failure.
                connection.disconnect();
            }
        } catch (IOException e) {
            Loog.d(TAG, "getBitmapFromURL IOException:" + e.toString());
        }
        // Reached only after an IOException. A response that is not an image makes decodeStream
        // return null too.
        return null;
    }

    public static String getSyncLogContent(Context mContext, String id) {
        Log.d(TAG, "getSyncLogContent id=" + id);
        String content = "";
        try {
            // The id must be a numeric track id. A non-numeric id, a missing record or a null
            // start time all fall into the catch and produce an empty string.
            Long track_id = Long.valueOf(id);

            DatabaseHelper dbHelper = new DatabaseHelper(mContext);

            RecordData recordData = dbHelper.readSummaryRecordDataForTrackID(track_id);

            String strDate = getDateTime("MM/dd HH:mm", recordData.startTime.getTime());
            // Metres to kilometres rounded to two decimals, so 12345 m becomes 12.345, then 1234.5
            // rounds to 1235, giving 12.35.
            float distance_km = (float) (Math.round(recordData.distance / 1000f * 100f) / 100d);
            String strKM = "" + distance_km;

            content = strDate + " " + strKM + " km ";

        } catch (Exception e) {
            e.printStackTrace();

            content = "";
        }

        return content;
    }

    /**
     * Boxes each element into a new array of the same length; an empty input gives an empty array.
     */
    public static Integer[] toConvertInteger(int[] ints) {
        Integer[] result = new Integer[ints.length];
        for (int i = 0; i < ints.length; i++) {
            result[i] = (Integer) ints[i];
        }
        return result;
    }

    public static String getUnitSwitchType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "UnitSwitch", Context.MODE_PRIVATE);

        // Seeds "Kilometers" on first read, so the stored value and the returned default always
        // agree afterward.
        if (!prefs.contains("Unit")) {
            prefs.edit().putString("Unit", "Kilometers").commit();
        }

        return prefs.getString("Unit", "Kilometers");
    }

    /**
     * The distance formatters compare the stored value with "Kilometers" exactly, so any other
     * string selects imperial units.
     */
    public static void setUnitSwitchType(Context context, String type) {
        SharedPreferences prefs = context.getSharedPreferences(
                "UnitSwitch", Context.MODE_PRIVATE);
        prefs.edit().putString("Unit", type).commit();
    }

    /**
     * For example, 100 °C gives 212 °F; convertFahrenheitToCelcius reverses it, turning 212 back
     * into 100.
     */
    public static float convertCelciusToFahrenheit(float celsius) {
        return ((celsius * 9) / 5) + 32;
    }

    public static float convertFahrenheitToCelcius(float fahrenheit) {
        return ((fahrenheit - 32) * 5) / 9;
    }


}
