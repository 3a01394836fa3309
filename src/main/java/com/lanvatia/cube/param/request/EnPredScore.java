package com.lanvatia.cube.param.request;

/**
 * Request whose reference text is an English passage read aloud.
 */
public class EnPredScore extends ScoreParam {

    public EnPredScore(String refText) {
        super(refText);
    }
}
