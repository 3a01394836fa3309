package com.cyvorio.rc.base.database.model;

import java.io.Serializable;

/**
 * A push message's target: which page to open and for what.
 */
public class BaseBean implements Serializable {
    public int type;
    public String targetId;
    public String classId;
    public String title;
    public String webUrl;
    public String level;
}
