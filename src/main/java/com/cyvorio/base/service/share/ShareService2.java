package com.cyvorio.base.service.share;

public class ShareService2 {
}
