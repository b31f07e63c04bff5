/*
 * A mutable, serializable bean with five string fields, all null until set, holding what a lookup
 * needs to find one call's recording on a device.
 */
package com.taltalia.bell.entity;

import java.io.Serializable;

/**
 * The call whose recording is searched: the device, its login and the call's time
 * (yyyyMMddHHmmss).
 */
public class RecordInfo implements Serializable {
    private String devGid, recordDate, devName, userName, pwd;

    public String getDevGid() {
        return devGid;
    }

    public void setDevGid(String devGid) {
        this.devGid = devGid;
    }

    public String getRecordDate() {
        return recordDate;
    }

    /**
     * Stored as given; the setter does not check that the value has the yyyyMMddHHmmss form.
     */
    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
