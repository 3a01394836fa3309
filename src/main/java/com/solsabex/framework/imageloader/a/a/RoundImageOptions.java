package com.solsabex.framework.imageloader.a.a;

public class RoundImageOptions {
}
