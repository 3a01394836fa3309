package com.cyvorio.base.bean;

public class UploadResult {
}
