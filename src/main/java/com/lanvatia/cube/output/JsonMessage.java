package com.lanvatia.cube.output;

import com.lanvatia.cube.Assignment;

/**
 * A message of the engine for a task: the token id it came with and its JSON bytes.
 */
public class JsonMessage {

    private final byte[] tokenId;
    private final String text;
    private final Assignment assignment;

    public JsonMessage(byte[] tokenId, byte[] data, int size, Assignment assignment) {
        this.tokenId = tokenId;
        this.text = data == null ? "" : new String(data, 0, Math.max(0, Math.min(size, data.length))).trim();
        this.assignment = assignment;
    }

    public byte[] getTokenId() {
        return tokenId;
    }

    public Assignment getAssignment() {
        return assignment;
    }

    public JsonResult toJsonResult() {
        return new JsonResult(text);
    }
}
