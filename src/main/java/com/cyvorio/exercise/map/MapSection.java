/*
 * Serializable holder for one map section: its title, index and type, plus lists of frame
 * animations, voice nodes and status nodes.
 */
package com.cyvorio.exercise.map;

import java.io.Serializable;
import java.util.List;

public class MapSection implements Serializable {

    public String title;
    public int index;

    public int type;

    public List<MapFrameAnimation> frameAnimations;

    public List<MapVoiceNode> voiceNodes;
    public List<MapStatusNode> statusNodes;

}
