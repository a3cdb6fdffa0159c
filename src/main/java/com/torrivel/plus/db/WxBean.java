/*
 * Maps one WeChat record to the xUtils table "WxBean", each field stored in the column named in
 * its annotation. It holds creation and change times as strings, two boolean flags, a display
 * name, two avatar values, a list stored in one text column and a background path.
 */
package com.torrivel.plus.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "WxBean")
public class WxBean {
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
    @Column(name = "backwx")
    private boolean backwx;
    @Column(name = "isDefault")
    private boolean isDefault;
    @Column(name = "hyname")
    private String hyname;
    @Column(name = "wxhyavatar")
    private String wxhyavatar;
    @Column(name = "wxavatar")
    private String wxavatar;
    /**
     * The whole list is held as a single string, so its encoding is up to the code that writes and
     * reads it.
     */
    @Column(name = "wxsmslist")
    private String wxsmslist;
    /**
     * Null until set; the path is stored as given, not checked.
     */
    @Column(name = "wxbgpath")
    private String wxbgpath;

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

    public boolean isBackwx() {
        return backwx;
    }

    public void setBackwx(boolean backwx) {
        this.backwx = backwx;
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

    public String getWxhyavatar() {
        return wxhyavatar;
    }

    public void setWxhyavatar(String wxhyavatar) {
        this.wxhyavatar = wxhyavatar;
    }

    public String getWxavatar() {
        return wxavatar;
    }

    public void setWxavatar(String wxavatar) {
        this.wxavatar = wxavatar;
    }

    public String getWxsmslist() {
        return wxsmslist;
    }

    public void setWxsmslist(String wxsmslist) {
        this.wxsmslist = wxsmslist;
    }

    public String getWxbgpath() {
        return wxbgpath;
    }

    public void setWxbgpath(String wxbgpath) {
        this.wxbgpath = wxbgpath;
    }
}
