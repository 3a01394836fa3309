package com.lanvatia.cube.param.request;

/**
 * Request whose reference text is an English sentence.
 */
public class EnSentScore extends ScoreParam {

    public EnSentScore(String refText) {
        super(refText);
    }
}
