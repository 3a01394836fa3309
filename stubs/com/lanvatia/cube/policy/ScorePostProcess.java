/*
 * Stand-in (stubs/): the score improvement of the speech vendor's SDK, whose rules are not to be had.
 * The engine's result passes unchanged; nothing is rescored.
 */
package com.lanvatia.cube.policy;

public class ScorePostProcess {

    public String process(String jsonText) {
        return jsonText;
    }
}
