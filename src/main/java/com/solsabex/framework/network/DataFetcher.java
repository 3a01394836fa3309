package com.solsabex.framework.network;

public class DataFetcher {
}
