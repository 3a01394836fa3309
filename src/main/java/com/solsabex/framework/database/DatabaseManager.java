package com.solsabex.framework.database;

/**
 * The table access objects under an older name: the same as DataBaseManager.
 */
public class DatabaseManager extends DataBaseManager {
}
