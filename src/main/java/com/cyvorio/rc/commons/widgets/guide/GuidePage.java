package com.cyvorio.rc.commons.widgets.guide;

public abstract class GuidePage {
}
