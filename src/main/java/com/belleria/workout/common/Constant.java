/*
 * Holds app-wide constants as static fields: web service base addresses, string keys, date
 * patterns in SimpleDateFormat syntax, Formatter patterns for distances, durations and speed, and
 * small integer codes. Every field except the first four address strings is final. Those four are
 * plain static fields, so any code may reassign them, and later readers see the new value.
 */
package com.belleria.workout.common;

public class Constant {

    /**
     * The four base addresses come in pairs, one pair per host; the _cn pair repeats the paths of
     * the plain pair.
     */
    public static String   webapi_url ="https://webapi.vendor.example/moment/api/";
    public static String   login_url="https://webapi.vendor.example/moment/login/login.php";
    public static String   webapi_url_cn ="https://cn.tour.vendor.example/moment/api/";
    public static String   login_url_cn="https://cn.tour.vendor.example/moment/login/login.php";

    public final static String TRAINING_API_V1 = "https://training.vendor.example/training/api/v1/plans";

    public static final String SharedPreferences_UnitSwitch = "UnitSwitch";
    public static final String SharedPreferences_NewAPRemind = "UnitSwitch";
    public static final String UnitSwitch_Unit ="Unit";
    public static final String Unit_Kilometers = "Kilometers";
    public static final String Unit_Miles = "Miles";


    public static final String SharedPreferences_MapSwitch = "MapSwitch";
    public static final String MapSwitch_MapType ="MapType";
    public static final String MapType_Google= "Google";
    public static final String MapType_OSM = "OSM";

    public static final int Default_HR = 190;
    public static final int Default_FTP = 200;

    public static final String SharedPreferences_Profile = "Profile";
    public static final String Profile_FTP = "FTP";
    public static final String Profile_HR = "HR";

    public static final String SharedPreferences_PartyDetail = "PartyDetail";
    /**
     * Per-account keys begin with the same word as the matching PartyName_ value further down,
     * such as Belleria_Token and PartyName_Belleria.
     */
    public static final String Belleria_Account = "Belleria_Account";
    public static final String Belleria_Token = "Belleria_Token";
    public static final String Belleria_UserId = "Belleria_UserId";
    public static final String Belleria_NickName = "Belleria_NickName";

    public static final String BelleriaCN_Account = "BelleriaCN_Account";
    public static final String BelleriaCN_Token = "BelleriaCN_Token";
    public static final String BelleriaCN_UserId = "BelleriaCN_UserId";
    public static final String BelleriaCN_NickName = "BelleriaCN_NickName";


    public static final String Strava_Code = "Strava_Code";
    public static final String Strava_Token = "Strava_Token";
    public static final String Strava_Id = "Strava_Id";
    public static final String Strava_Email = "Strava_Email";
    public static final String Strava_FirstName = "Strava_FirstName";
    public static final String Strava_LastName = "Strava_LastName";
    public static final String Strava_AthleteId = "Strava_AthleteId";


    public static final String Xingzhe_code = "Xingzhe_code";
    public static final String Xingzhe_token_type = "Xingzhe_token_type";
    public static final String Xingzhe_refresh_token = "Xingzhe_refresh_token";
    public static final String Xingzhe_access_token = "Xingzhe_access_token";
    public static final String Xingzhe_expires_in = "Xingzhe_expires_in";
    public static final String Xingzhe_scope = "Xingzhe_scope";
    public static final String Xingzhe_Id = "Xingzhe_Id";
    public static final String Xingzhe_UserName = "Xingzhe_UserName";


    public static final String TrainingPeaks_code = "TrainingPeaks_code";
    public static final String TrainingPeaks_token_type = "TrainingPeaks_token_type";
    public static final String TrainingPeaks_refresh_token = "TrainingPeaks_refresh_token";
    public static final String TrainingPeaks_access_token = "TrainingPeaks_access_token";
    public static final String TrainingPeaks_expires_in = "TrainingPeaks_expires_in";
    public static final String TrainingPeaks_scope = "TrainingPeaks_scope";
    public static final String TrainingPeaks_Id = "TrainingPeaks_Id";
    public static final String TrainingPeaks_Email = "TrainingPeaks_Email";
    public static final String TrainingPeaks_FirstName = "TrainingPeaks_FirstName";
    public static final String TrainingPeaks_LastName = "TrainingPeaks_LastName";
    public static final long TrainingPeaks_Db_Serial_Code = 1000000000000000000L;

    public static final String PartyName_Belleria = "Belleria";
    public static final String PartyName_BelleriaCN = "BelleriaCN";
    public static final String PartyName_Strava = "Strava";
    public static final String PartyName_TrainingPeaks = "TrainingPeaks";
    public static final String PartyName_Xingzhe = "Xingzhe";

    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;


    public static final String FOLDER_Route = "route";
    public static final String FOLDER_Plan = "plan";

    /**
     * In SimpleDateFormat syntax, the quoted 'T' is a literal letter and Z prints a numeric zone
     * offset such as +0100. EEE gives a short weekday name in the default locale, and d versus dd
     * is the day of month without or with zero padding. MyRouteJSONMaker parses creation times
     * with FORMAT_DATETIME1 and writes updateDatetime with FORMAT_DATETIME.
     */
    public static final String FORMAT_DATETIME = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String FORMAT_DATETIME1 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_DATETIME2 = "yyyyMMddHHmmss";
    public static final String FORMAT_DATETIME3 = "yyyy/MM/dd";
    public static final String FORMAT_DATETIME4 = "yyyy/MM/dd HH:mm";
    public static final String FORMAT_DATETIME5 = "yyyyMMdd";
    public static final String FORMAT_DATETIME6 = "EEE";
    public static final String FORMAT_DATETIME7 = "MM/dd";
    public static final String FORMAT_DATETIME8 = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DATETIME9 = "yyyyMMddHHmm";
    public static final String FORMAT_DATETIME10 = "yyyy_MM_dd_HH_mm_ss";
    public static final String FORMAT_DATETIME11 = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String FORMAT_DATETIME12 = "dd";
    public static final String FORMAT_DATETIME13 = "d";
    public static final String FORMAT_DATETIME14 = "MM/dd HH:mm";

    /**
     * Formatter patterns taking one double: "%.2fkm" turns 3.14159 into "3.14km", and "%.0fm"
     * turns 152.4 into "152m".
     */
    public static final String FORMAT_DISTANCE_KM = "%.2fkm";
    public static final String FORMAT_DISTANCE_MI="%.2fmi";
    public static final String FORMAT_DISTANCE_M = "%.0fm";
    public static final String FORMAT_DISTANCE_FT = "%.0fft";

    /**
     * Duration patterns take hours, minutes and seconds as ints. With 1, 5 and 9, "%02d:%02d:%02d"
     * gives "01:05:09" and "%dh%dm%ds" gives "1h5m9s"; the two-field forms take two values.
     */
    public static final String FORMAT_DURATION ="%02d:%02d:%02d";
    public static final String FORMAT_DURATION2 ="%02d:%02d";
    public static final String FORMAT_DURATION_hms ="%dh%dm%ds";
    public static final String FORMAT_DURATION_hm ="%dh%dm";

    public static final String FORMAT_SPEED = "%.2fkm/h";


    /**
     * Templates for per-index keys: formatting with the integer 3 gives "3_Value_list" or
     * "3_Chart_list".
     */
    public static final String Dashboard_Setting_Value_list = "%d_Value_list";
    public static final String Dashboard_Setting_Chart_list = "%d_Chart_list";
    public static final String Dashboard_Setting_FreeRide_Mode = "FreeRide_Mode";

    public static final String SharedPreferences_Dashboard_Setting = "Dashboard_Setting";

    public static final String Mode_ERG = "ERG";
    public static final String Mode_Slope ="Slope";
    public static final String Mode_Resistance = "Resistance";

    /**
     * Three distinct notification ids, one per upload target.
     */
    public static final int NotificationID_Upload_Strava = 1;
    public static final int NotificationID_Upload_Belleria = 2;
    public static final int NotificationID_Upload_Trainingpeak = 3;

    public static final int NONE_VALUE = -1;


    public static final String SharedPreferences_Start_Setting = "Start_Setting";
    public static final String Start_Setting_Show_LoginTP_dialog = "Show_LoginTP_dialog";
}
