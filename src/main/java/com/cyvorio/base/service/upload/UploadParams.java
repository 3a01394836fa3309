package com.cyvorio.base.service.upload;

public class UploadParams {
}
