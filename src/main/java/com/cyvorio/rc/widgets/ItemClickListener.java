package com.cyvorio.rc.widgets;

public interface ItemClickListener {
}
