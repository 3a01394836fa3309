package com.cyvorio.rc.commons.dialog;

public class ContentFragment {
}
