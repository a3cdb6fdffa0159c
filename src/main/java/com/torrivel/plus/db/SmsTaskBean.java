/*
 * Maps one table row to fields with plain getters and setters, and nothing here reads or writes
 * the database itself. Field defaults give a new row a 5 second delay, the add-time SMS time and
 * the received type before any setter runs. Every setter only stores its value. Keeping related
 * fields consistent is left to the caller: the delay and its label, and the execution count and
 * the task flag.
 */
package com.torrivel.plus.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Row of the xUtils "SmsTask" table, one simulated SMS. createTime is the key the alarm, the
 * receiver and the history use to find the row.
 */
@Table(name = "SmsTask")
public class SmsTaskBean {
    /**
     * Primary key column of the table. No getter or setter in this class reads or changes it.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "createTime")
    private String createTime;
    /**
     * Seconds until the SMS is added, and its label; they are set together.
     */
    @Column(name = "delayTime")
    private int delayTime = 5;
    @Column(name = "delayTimeName")
    private String delayTimeName = "5秒后";
    @Column(name = "vibration")
    private boolean vibration;
    @Column(name = "repeatCount")
    private int repeatCount;
    @Column(name = "repeatInterval")
    private int repeatInterval;
    @Column(name = "repeatOpen")
    private boolean repeatOpen;
    @Column(name = "userAvatar")
    private String userAvatar;
    @Column(name = "userName")
    private String userName;
    @Column(name = "userPhone")
    private String userPhone;
    @Column(name = "smsContent")
    private String smsContent;
    /**
     * The time shown on the SMS, "yyyy年MM月dd日 HH:mm", or "当前时间" for the time it is added.
     */
    @Column(name = "smsTime")
    private String smsTime = "当前时间";
    /**
     * "接收" stores the SMS in the inbox, "发送" as sent.
     */
    @Column(name = "smsType")
    private String smsType = "接收";
    /**
     * Starts at 0 for a new row. The setter stores any value given, with no range check.
     */
    @Column(name = "executeCount")
    private int executeCount;
    /**
     * Has a getter but no setter in this class.
     */
    @Column(name = "lastExecuteTime")
    private String lastExecuteTime;
    /**
     * The getter is isInTask() and the setter is setInTask(), so the column, field and accessor
     * names are not all the same.
     */
    @Column(name = "isInTask")
    private boolean isInTask;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getDelayTime() {
        return delayTime;
    }

    /**
     * Leaves delayTimeName as it is, so a caller changing the seconds must also set the label.
     * Otherwise a 10 second delay would still show "5秒后".
     */
    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public String getDelayTimeName() {
        return delayTimeName;
    }

    public void setDelayTimeName(String delayTimeName) {
        this.delayTimeName = delayTimeName;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    /**
     * The repeat fields have getters only in this class. A new row holds 0, 0 and false.
     */
    public int getRepeatCount() {
        return repeatCount;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public boolean isRepeatOpen() {
        return repeatOpen;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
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

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getSmsTime() {
        return smsTime;
    }

    /**
     * Stores any string with no format check. Readers must accept either the dated pattern or
     * "当前时间".
     */
    public void setSmsTime(String smsTime) {
        this.smsTime = smsTime;
    }

    public String getSmsType() {
        return smsType;
    }

    /**
     * Stores any string. Values other than the two named above are not rejected here.
     */
    public void setSmsType(String smsType) {
        this.smsType = smsType;
    }

    public int getExecuteCount() {
        return executeCount;
    }

    public void setExecuteCount(int executeCount) {
        this.executeCount = executeCount;
    }

    public String getLastExecuteTime() {
        return lastExecuteTime;
    }

    public boolean isInTask() {
        return isInTask;
    }

    public void setInTask(boolean inTask) {
        isInTask = inTask;
    }
}
