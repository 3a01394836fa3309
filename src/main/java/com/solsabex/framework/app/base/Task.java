package com.solsabex.framework.app.base;

public class Task<T> {
}
