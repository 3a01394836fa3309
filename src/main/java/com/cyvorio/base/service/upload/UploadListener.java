package com.cyvorio.base.service.upload;

public class UploadListener {
}
