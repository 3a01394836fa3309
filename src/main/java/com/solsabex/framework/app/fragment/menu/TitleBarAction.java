package com.solsabex.framework.app.fragment.menu;

public class TitleBarAction {
}
