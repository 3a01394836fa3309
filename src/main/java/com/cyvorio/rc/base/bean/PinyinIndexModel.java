package com.cyvorio.rc.base.bean;

import java.io.Serializable;

/**
 * A school in a list sorted by pinyin, or the header row of a letter (no id, the letter as its
 * name).
 */
public class PinyinIndexModel implements Serializable {

    private String id;
    private String name;
    private String pinyin;
    private String firstPinyin;
    private String sortLetter;

    public PinyinIndexModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin == null ? "" : pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFirstPinyin() {
        return firstPinyin;
    }

    public void setFirstPinyin(String firstPinyin) {
        this.firstPinyin = firstPinyin;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    /** The letter the row is sorted under; a header row's letter is its name. */
    public String getFirstLetter() {
        return sortLetter != null ? sortLetter : name;
    }
}
