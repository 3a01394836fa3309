/*
 * Stand-in (stubs/): the accuracy revision of the speech vendor's SDK, whose rules are not to be
 * had. The engine's result passes unchanged; nothing is rescored.
 */
package com.lanvatia.cube.policy;

import com.lanvatia.core.CoreType;
import com.lanvatia.cube.pattern.Rank;

public class AccuracyPostProcess {

    public String process(String jsonText, CoreType coreType, Rank rank, boolean online) {
        return jsonText;
    }
}
