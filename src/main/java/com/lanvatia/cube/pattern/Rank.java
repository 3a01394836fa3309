package com.lanvatia.cube.pattern;

/**
 * Scale the engine scores on: rank100 gives scores from 0 to 100.
 */
public enum Rank {
    rank100(100);

    private final int value;

    Rank(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
