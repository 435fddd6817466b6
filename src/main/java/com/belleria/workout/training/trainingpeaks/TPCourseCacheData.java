/*
 * Finds and empties a per-app cache folder named by TPCoursesFolder. getFileCachePath picks the
 * external cache directory when external storage is mounted or is not removable, and the internal
 * cache directory otherwise. cleanCache calls getFileCachePath, so it always clears the same
 * folder that callers write to.
 */
package com.belleria.workout.training.trainingpeaks;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class TPCourseCacheData {
    private static final String Tag = TPCourseCacheData.class.getSimpleName();

    private static final String TPCoursesFolder = "TPCourseDownload";

    public static File getFileCachePath(Context context) {
        final boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        final File cachePath;
        // Non-removable storage chooses the external cache even when it is not reported as
        // mounted.
        if (externalStorageAvailable || !Environment.isExternalStorageRemovable()) {
            cachePath = new File(context.getExternalCacheDir(), TPCoursesFolder);
        } else {
            cachePath = new File(context.getCacheDir(), TPCoursesFolder);
        }
        return cachePath;
    }

    public static void cleanCache(Context context) {
        File cachePath = getFileCachePath(context);

        // listFiles returns null when the folder has not been created yet, so cleaning a cache
        // that was never used does nothing.
        File[] files = cachePath.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                file.delete();
            }
        }

    }

}
