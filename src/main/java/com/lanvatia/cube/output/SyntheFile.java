package com.lanvatia.cube.output;

import java.io.File;

/**
 * The audio file a synthesis was saved to.
 */
public class SyntheFile {

    private final File syntheFile;

    public SyntheFile(File syntheFile) {
        this.syntheFile = syntheFile;
    }

    public File getSyntheFile() {
        return syntheFile;
    }

    @Override
    public String toString() {
        return String.valueOf(syntheFile);
    }
}
