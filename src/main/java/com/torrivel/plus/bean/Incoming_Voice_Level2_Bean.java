package com.torrivel.plus.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One recording under a group of the voice list (item type 2). voiceType 1 is a recording of
 * the record directory.
 */
public class Incoming_Voice_Level2_Bean implements MultiItemEntity {
    private String fileName;
    private boolean checked;
    private int voiceType;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(int voiceType) {
        this.voiceType = voiceType;
    }

    @Override
    public int getItemType() {
        return 2;
    }
}
