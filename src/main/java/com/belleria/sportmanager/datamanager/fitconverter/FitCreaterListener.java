package com.belleria.sportmanager.datamanager.fitconverter;

/**
 * Used for listening to the FitCreator result
 */
public interface FitCreaterListener {

    /**
     * Called when generate FIT file finished
     *
     * @param fitCreaterData  FitCreaterData
     * @param fitPath         the local FIT file url
     */
    void onResult(FitCreaterData fitCreaterData, String fitPath);
}
