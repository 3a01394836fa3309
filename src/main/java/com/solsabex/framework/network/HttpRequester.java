package com.solsabex.framework.network;

public class HttpRequester<T> {
}
