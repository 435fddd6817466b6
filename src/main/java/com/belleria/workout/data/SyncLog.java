/*
 * Plain record of one sync attempt, with one public field for each column of Table_Party_syncLog,
 * where id, dataType, sourceType and transmissionType together form the unique key. It is built
 * only through its constructors and has no setters.
 */
package com.belleria.workout.data;

public class SyncLog {
    public int dataType;
    public String errMsg;
    public String externalId;
    public String fileName;
    public String id;
    public String content;
    public String sourceType;
    public int transmissionType;
    public long syncTime;
    public int status;

    public SyncLog(String dataId, int dataType, String sourceType, int transmissionType, String externalId, String content, long syncTime, int status, String fileName) {
        // Passes an empty error message rather than null, which matches the column's '' default.
        this(dataId, dataType, sourceType, transmissionType, externalId, content, syncTime, status, fileName, "");
    }

    public SyncLog(String dataId, int dataType, String sourceType, int transmissionType, String externalId, String content, long syncTime, int status, String fileName, String errMsg) {
        this.id = dataId;
        this.dataType = dataType;
        this.sourceType = sourceType;
        this.transmissionType = transmissionType;
        this.externalId = externalId;
        this.content = content;
        this.syncTime = syncTime;
        this.status = status;
        this.fileName = fileName;
        this.errMsg = errMsg;
    }
}
