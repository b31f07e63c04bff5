/*
 * Holds one device record entirely as strings, with no parsing or validation. The shown code sets
 * only did, device number, user, password and channel count, and toString prints all sixteen
 * fields.
 */
package com.taltalia.bell.entity;

/**
 * 设备信息表
 */

public class DeviceModel {
    /**
     * These three are protected, so subclasses and this package can read and set them directly;
     * the rest are private.
     */
    protected String did;
    protected String devno;
    protected String devname;
    private String devUser ;
    private String devPwd ;
    private String chanums;
    /**
     * The flags are kept as raw strings, and nothing here interprets their values.
     */
    private String pushFlag;
    private String shareFlag;
    private String talkFlag;
    private String voiceFlag;
    private String pubFlag;
    private String recFlag;
    private String comId ;
    private String gwFlag;
    private String ownerFlag;
    private String gidType;


    public void setDid(String did) {
        this.did = did;
    }

    public void setDevno(String devno) {
        this.devno = devno;
    }

    public void setDevUser(String devUser) {
        this.devUser = devUser;
    }

    public void setDevPwd(String devPwd) {
        this.devPwd = devPwd;
    }

    /**
     * The channel count stays a string; callers must parse it themselves.
     */
    public void setChanums(String chanums) {
        this.chanums = chanums;
    }

    @Override
    public String toString() {
        // Each field is written as key='value' with lowercase keys. A null field prints as 'null'
        // inside quotes, so it cannot be told apart from the literal text null.
        return "DeviceModel{" +
                "did='" + did + '\'' +
                ", devno='" + devno + '\'' +
                ", devname='" + devname + '\'' +
                ", devuser='" + devUser + '\'' +
                ", devpwd='" + devPwd + '\'' +
                ", chanums='" + chanums + '\'' +
                ", pushflag='" + pushFlag + '\'' +
                ", shareflag='" + shareFlag + '\'' +
                ", talkflag='" + talkFlag + '\'' +
                ", voiceflag='" + voiceFlag + '\'' +
                ", pubflag='" + pubFlag + '\'' +
                ", recflag='" + recFlag + '\'' +
                ", comid='" + comId + '\'' +
                ", gwflag='" + gwFlag + '\'' +
                ", ownerflag='" + ownerFlag + '\'' +
                ", gidtype='" + gidType + '\'' +
                '}';
    }
}
