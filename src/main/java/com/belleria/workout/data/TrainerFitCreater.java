/*
 * Fills the FIT export settings of FitCreaterData for one track: a fixed product id and name, the
 * app version code, a Workout/fit folder under external storage, and the profile's max heart rate
 * and FTP.
 */
package com.belleria.workout.data;

import android.os.Environment;

import com.belleria.sportmanager.datamanager.fitconverter.FitCreaterData;
import com.belleria.workout.common.Utils;

public class TrainerFitCreater extends FitCreaterData {
    public TrainerFitCreater(long trackID, Profile profile) {
        this.productID = 20017;
        this.productName = "NOZA N1";
        this.softwareVersion = Utils.getVersionCode();
        this.exportFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Workout/fit";
        this.userMaxHR = profile.hr;
        this.userFTP = profile.ftp;
        this.trackID = trackID;
    }
}
