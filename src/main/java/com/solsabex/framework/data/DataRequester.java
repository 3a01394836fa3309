package com.solsabex.framework.data;

public class DataRequester<T> {
}
