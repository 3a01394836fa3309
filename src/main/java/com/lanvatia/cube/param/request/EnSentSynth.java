package com.lanvatia.cube.param.request;

/**
 * Request whose reference text is the English sentence to synthesize.
 */
public class EnSentSynth extends ScoreParam {

    public EnSentSynth(String refText) {
        super(refText);
    }
}
