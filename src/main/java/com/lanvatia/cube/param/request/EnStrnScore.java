package com.lanvatia.cube.param.request;

import com.lanvatia.cube.pattern.RefText;

/**
 * Request of an English exam item whose reference is structured.
 */
public class EnStrnScore extends ScoreParam {

    public EnStrnScore(RefText refText) {
        super(null);
    }
}
