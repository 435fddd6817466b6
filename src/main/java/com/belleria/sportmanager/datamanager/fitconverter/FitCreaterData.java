package com.belleria.sportmanager.datamanager.fitconverter;

/**
 * Shared with FitEncode; FitCreater rewrites exportFolderPath to end with a slash.
 */
public class FitCreaterData {

    public long trackID;
    /**
     * @deprecated use fitProductName in TrackData.
     */
    @Deprecated
    public String productName;
    /**
     * @deprecated use fitProductID in TrackData.
     */
    @Deprecated
    public int productID;
    /**
     * Copied into the file creator message.
     */
    public int softwareVersion;

    /**
     * User max HR
     */
    public int userMaxHR = -1;
    /**
     * User FTP
     */
    public int userFTP = -1;
    /**
     * The folder path of new created Fit file
     */
    public String exportFolderPath;
}
