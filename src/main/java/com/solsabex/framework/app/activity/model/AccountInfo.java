package com.solsabex.framework.app.activity.model;

import java.io.Serializable;

/**
 * The signed-in account that the host activity is told of.
 */
public class AccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String userName;
    public String token;

    public AccountInfo(String userId, String userName, String token) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
    }
}
