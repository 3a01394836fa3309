package com.cyvorio.rc.base.database.model;

public class UserItem extends BaseBean {
}
