package com.torrivel.plus.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Row of the xUtils "ThjlTask" table, one simulated call record (通话记录).
 */
@Table(name = "ThjlTask")
public class ThjlTaskBean {
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "createTime")
    private String createTime;
    @Column(name = "userName")
    private String userName;
    @Column(name = "userPhone")
    private String userPhone;
    /**
     * The time of the call record, or "当前时间" for the time it is added.
     */
    @Column(name = "thjlTime")
    private String thjlTime = "当前时间";
    /**
     * Call (or ring) duration in seconds.
     */
    @Column(name = "myduration")
    private int myduration;
    /**
     * Call log "new" value: "0" seen, "1" not seen.
     */
    @Column(name = "islooked")
    private String islooked;
    /**
     * "1" incoming (来电), "2" outgoing (去电), "3" missed (未接).
     */
    @Column(name = "thjlType")
    private String thjlType = "1";

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getThjlTime() {
        return thjlTime;
    }

    public void setThjlTime(String thjlTime) {
        this.thjlTime = thjlTime;
    }

    public int getMyduration() {
        return myduration;
    }

    public void setMyduration(int myduration) {
        this.myduration = myduration;
    }

    public String getIslooked() {
        return islooked;
    }

    public void setIslooked(String islooked) {
        this.islooked = islooked;
    }

    public String getThjlType() {
        return thjlType;
    }

    public void setThjlType(String thjlType) {
        this.thjlType = thjlType;
    }
}
