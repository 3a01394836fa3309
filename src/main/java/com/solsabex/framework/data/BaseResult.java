package com.solsabex.framework.data;

public class BaseResult {
}
