package com.solsabex.framework.app.fragment.action;

public class TitleAction {
}
