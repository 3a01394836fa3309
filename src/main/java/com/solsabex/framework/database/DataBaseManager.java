package com.solsabex.framework.database;

public class DataBaseManager {
}
