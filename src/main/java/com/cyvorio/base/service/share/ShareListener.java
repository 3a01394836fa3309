package com.cyvorio.base.service.share;

public class ShareListener {
}
