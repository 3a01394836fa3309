package com.solsabex.framework.provider;

public class StateProvider {
}
