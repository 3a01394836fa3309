package com.solsabex.framework.security;

public class HashUtils {
}
