package com.solsabex.framework.app.fragment.bean;

public class UrlModelPair {
}
