package com.lanvatia.cube.output;

import java.io.File;

/**
 * The audio file a scored recording was saved to.
 */
public class RecordFile {

    private final File recordFile;

    public RecordFile(File recordFile) {
        this.recordFile = recordFile;
    }

    public File getRecordFile() {
        return recordFile;
    }

    @Override
    public String toString() {
        return String.valueOf(recordFile);
    }
}
