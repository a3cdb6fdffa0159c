/*
 * Maps the settings of one task to the xUtils table "IncomingTask", with each field stored in the
 * column named in its annotation. It holds a delay and a repeat setup, each as a number and a
 * separate display label, the paths and display names of a ring sound and a recording, a skin
 * label, user name, phone and avatar, and an execution counter with its last time. The field
 * initialisers supply the defaults for a newly built task before it is saved.
 */
package com.torrivel.plus.db;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "IncomingTask")
public class IncomingTaskBean {
    /**
     * Primary key of the row, marked by isId.
     */
    @Column(name = "id", isId = true)
    private int id;
    @Column(name = "createTime")
    private String createTime;
    /**
     * Starts at 5 to match the default label in delayTimeName ("5 seconds later"); the two are
     * separate columns, so code that changes one must also set the other.
     */
    @Column(name = "delayTime")
    private int delayTime=5;
    @Column(name = "delayTimeName")
    private String delayTimeName="5秒后";
    @Column(name = "vibration")
    private boolean vibration;
    /**
     * Null until chosen, while ringName shows the default label ("phone default ringtone").
     */
    @Column(name = "ringPath")
    private String ringPath;
    /**
     * Null until set, while recordName shows "none yet".
     */
    @Column(name = "recordPath")
    private String recordPath;
    @Column(name = "myskin")
    private String myskin;
    /**
     * Defaults to 1, and repeatOpen defaults to false, so a new task starts with repeating
     * switched off.
     */
    @Column(name = "repeatCount")
    private int repeatCount=1;
    /**
     * Defaults to 30, matching the default repeatIntervalName label ("30 seconds"); as with the
     * delay, number and label are stored separately and must be kept in step.
     */
    @Column(name = "repeatInterval")
    private int repeatInterval=30;
    @Column(name = "repeatOpen")
    private boolean repeatOpen;
    @Column(name = "repeatIntervalName")
    private String repeatIntervalName="30秒";
    @Column(name = "userAvatar")
    private String userAvatar;
    @Column(name = "userName")
    private String userName;
    @Column(name = "userPhone")
    private String userPhone;
    /**
     * Starts at 0 and, like lastExecuteTime, is stored as given; this class does not update either
     * value itself.
     */
    @Column(name = "executeCount")
    private int executeCount;
    @Column(name = "lastExecuteTime")
    private String lastExecuteTime;
    @Column(name = "ringName")
    private String ringName="手机默认铃声";
    @Column(name = "recordName")
    private String recordName="暂无";

    /**
     * The default skin label reads "WeChat voice call".
     */
    @Column(name = "skinType")
    private String skinType="微信语音通话";

    /**
     * Starts as an empty string rather than null, so readers of a new task get "" before any value
     * is set.
     */
    @Column(name = "showGsd")
    private String showGsd="";

    /**
     * Stored in the column isInTask even though the getter and setter are named isInTask and
     * setInTask.
     */
    @Column(name = "isInTask")
    private boolean isInTask;
    /**
     * Defaults to false, like the other boolean columns.
     */
    @Column(name = "addThjl")
    private boolean addThjl=false;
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

    public int getDelayTime() {
        return delayTime;
    }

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

    public String getRingPath() {
        return ringPath;
    }

    public void setRingPath(String ringPath) {
        this.ringPath = ringPath;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getMyskin() {
        return myskin;
    }

    public void setMyskin(String myskin) {
        this.myskin = myskin;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public boolean isRepeatOpen() {
        return repeatOpen;
    }

    public void setRepeatOpen(boolean repeatOpen) {
        this.repeatOpen = repeatOpen;
    }

    public String getRepeatIntervalName() {
        return repeatIntervalName;
    }

    public void setRepeatIntervalName(String repeatIntervalName) {
        this.repeatIntervalName = repeatIntervalName;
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

    public int getExecuteCount() {
        return executeCount;
    }

    public void setExecuteCount(int executeCount) {
        this.executeCount = executeCount;
    }

    public String getLastExecuteTime() {
        return lastExecuteTime;
    }

    public void setLastExecuteTime(String lastExecuteTime) {
        this.lastExecuteTime = lastExecuteTime;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getSkinType() {
        return skinType;
    }

    public void setSkinType(String skinType) {
        this.skinType = skinType;
    }

    public String getShowGsd() {
        return showGsd;
    }

    public void setShowGsd(String showGsd) {
        this.showGsd = showGsd;
    }

    public boolean isInTask() {
        return isInTask;
    }

    /**
     * The Java field is named isInTask, so the setter assigns it without this.
     */
    public void setInTask(boolean inTask) {
        isInTask = inTask;
    }

    public boolean isAddThjl() {
        return addThjl;
    }

    public void setAddThjl(boolean addThjl) {
        this.addThjl = addThjl;
    }
}
