package com.lanvatia.cube.param.request;

/**
 * Request whose reference text is a Chinese word.
 */
public class CnWordScore extends ScoreParam {

    public CnWordScore(String refText) {
        super(refText);
    }
}
