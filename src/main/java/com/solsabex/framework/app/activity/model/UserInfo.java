/*
 * Plain holder of the signed-in user's id, name and token; the fields are public and mutable, and
 * serialVersionUID is pinned at 1.
 */
package com.solsabex.framework.app.activity.model;

import java.io.Serializable;

/**
 * The signed-in user as the framework knows it.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String userName;
    public String token;

    public UserInfo(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }
}
