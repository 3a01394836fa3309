package com.lanvatia.cube.param.request;

/**
 * Request whose reference text is an English word.
 */
public class EnWordScore extends ScoreParam {

    public EnWordScore(String refText) {
        super(refText);
    }
}
