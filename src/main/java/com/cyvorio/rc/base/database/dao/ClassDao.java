package com.cyvorio.rc.base.database.dao;

public class ClassDao {
}
