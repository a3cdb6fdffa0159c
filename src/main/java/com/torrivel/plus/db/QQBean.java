/*
 * Maps one QQ record to the xUtils table "QQBean", each field stored in the column named in its
 * annotation. It keeps creation and change times as strings, two boolean flags, a display name and
 * online state, two avatar values and a list stored in one text column.
 */
package com.torrivel.plus.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "QQBean")
public class QQBean {
    /**
     * Primary key of the row, marked by isId.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "createTime")
    private String createTime;
    @Column(name = "changeTime")
    private String changeTime;
    /**
     * Both boolean columns start false on a new instance.
     */
    @Column(name = "backqq")
    private boolean backqq;
    @Column(name = "isDefault")
    private boolean isDefault;
    @Column(name = "hyname")
    private String hyname;
    /**
     * Stored as free text; this class applies no fixed set of states.
     */
    @Column(name = "onlineState")
    private String onlineState;
    @Column(name = "qqhyavatar")
    private String qqhyavatar;
    @Column(name = "qqavatar")
    private String qqavatar;
    /**
     * The whole list is held as a single string, so its encoding is up to the code that writes and
     * reads it.
     */
    @Column(name = "qqsmslist")
    private String qqsmslist;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public boolean isBackqq() {
        return backqq;
    }

    public void setBackqq(boolean backqq) {
        this.backqq = backqq;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * The field is named isDefault, so the setter takes aDefault and assigns the field without
     * this.
     */
    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getHyname() {
        return hyname;
    }

    public void setHyname(String hyname) {
        this.hyname = hyname;
    }

    public String getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(String onlineState) {
        this.onlineState = onlineState;
    }

    public String getQqhyavatar() {
        return qqhyavatar;
    }

    public void setQqhyavatar(String qqhyavatar) {
        this.qqhyavatar = qqhyavatar;
    }

    public String getQqavatar() {
        return qqavatar;
    }

    public void setQqavatar(String qqavatar) {
        this.qqavatar = qqavatar;
    }

    public String getQqsmslist() {
        return qqsmslist;
    }

    public void setQqsmslist(String qqsmslist) {
        this.qqsmslist = qqsmslist;
    }
}
