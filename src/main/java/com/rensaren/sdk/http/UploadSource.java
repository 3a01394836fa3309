package com.rensaren.sdk.http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * What a form upload sends: its fields, and the file, either in memory (data, with fileName) or
 * on disk (file).
 */
public final class UploadSource {
    public Map<String, String> params = new HashMap<String, String>();
    public byte[] data;
    public File file;
    public String fileName;
    public String mimeType;
}
