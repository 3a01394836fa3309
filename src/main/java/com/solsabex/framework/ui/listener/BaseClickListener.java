package com.solsabex.framework.ui.listener;

public class BaseClickListener {
}
