package com.lanvatia.cube;

/**
 * Kind of engine task: a scored recording, a redo of the last one, a synthesis, or a replay.
 */
public enum AssignType {
    score,
    redo,
    syn,
    play
}
