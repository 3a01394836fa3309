package com.solsabex.framework.datacache;

public class DataAcquirer<T> {
}
