/*
 * Serializable per-user account state: display name, login flag, last sync time, three flags for
 * auto upload and for fetching routes and courses, a numeric id and a list of detail records.
 * Logging out through setLoginStatus(false) also turns the three flags off, while logging in
 * leaves them as they were.
 */
package com.belleria.workout.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PartyData implements Serializable {

    private String partyName;   //用戶名昵稱

    private boolean loginStatus = false; //用戶是否已經登入平台

    private Long lastSyncTime = 0L; //上次同步時間

    private boolean isAutoUpload = false;   //用戶是否設定自動上傳

    private boolean isGetRoute = false;    //用戶是否設定取得路線

    private boolean isGetCourse = false;    //用戶是否設定取得訓練課表


    private int id; //第幾位用戶


    private List<PartyData_Detail> detailList = new ArrayList<PartyData_Detail>();

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public boolean isLoginStatus() {
        return loginStatus;
    }

    /**
     * Call this before restoring the three flags, since a false value resets all of them; true
     * leaves them unchanged.
     */
    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;

        if (this.loginStatus == false) {
            this.isAutoUpload = false;
            this.isGetRoute = false;
            this.isGetCourse = false;
        }
    }

    public Long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(Long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public boolean isAutoUpload() {
        return isAutoUpload;
    }

    public void setAutoUpload(boolean autoUpload) {
        isAutoUpload = autoUpload;
    }

    public boolean isGetRoute() {
        return isGetRoute;
    }

    public void setGetRoute(boolean getRoute) {
        isGetRoute = getRoute;
    }

    public boolean isGetCourse() {
        return isGetCourse;
    }

    public void setGetCourse(boolean getCourse) {
        isGetCourse = getCourse;
    }

    public List<PartyData_Detail> getDetailList() {
        return detailList;
    }

    /**
     * Stores the given list itself, not a copy, and accepts null, after which getDetailList
     * returns null.
     */
    public void setDetailList(List<PartyData_Detail> detailData) {
        this.detailList = detailData;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
