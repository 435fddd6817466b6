package com.belleria.workout.setting;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;

import com.belleria.workout.common.Constant;

/**
 * One linked service's detail, added by ThirdPartyActivity with the argument "PartyData". The
 * signed-in account's values are kept in the "PartyDetail" preferences under the keys of
 * Constant.
 */
public class PartyDetailFragment extends Fragment {
    public static final String TAG = "PartyDetailFragment";

    /**
     * The user name shown for the party's signed-in account, or null for an unknown party. It is
     * empty while nobody is signed in.
     */
    public static String GetUserName(Context context, String partyName) {
        SharedPreferences sp = context.getSharedPreferences(Constant.SharedPreferences_PartyDetail, Context.MODE_PRIVATE);
        if (Constant.PartyName_Belleria.equals(partyName)) {
            return sp.getString(Constant.Belleria_NickName, "");
        } else if (Constant.PartyName_BelleriaCN.equals(partyName)) {
            return sp.getString(Constant.BelleriaCN_NickName, "");
        } else if (Constant.PartyName_Strava.equals(partyName)) {
            return (sp.getString(Constant.Strava_FirstName, "") + " " + sp.getString(Constant.Strava_LastName, "")).trim();
        } else if (Constant.PartyName_TrainingPeaks.equals(partyName)) {
            return (sp.getString(Constant.TrainingPeaks_FirstName, "") + " " + sp.getString(Constant.TrainingPeaks_LastName, "")).trim();
        } else if (Constant.PartyName_Xingzhe.equals(partyName)) {
            return sp.getString(Constant.Xingzhe_UserName, "");
        }
        return null;
    }

    /**
     * Called by the activity first on Back; true when this fragment handled it.
     */
    public boolean onBackPressed() {
        return false;
    }
}
