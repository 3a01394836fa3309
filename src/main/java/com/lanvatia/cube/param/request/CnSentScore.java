package com.lanvatia.cube.param.request;

/**
 * Request whose reference text is a Chinese sentence.
 */
public class CnSentScore extends ScoreParam {

    public CnSentScore(String refText) {
        super(refText);
    }
}
