package com.cyvorio.rc.widgets;

public class DiffuseView extends android.view.View {
}
