/*
 * Serializable holder for one map: an icon, two review nodes, one image node and two sections.
 */
package com.cyvorio.exercise.map;

import java.io.Serializable;

public class MapData implements Serializable {

    public MapIcon icon;

    public MapReviewNode reviewNodeOne;
    public MapReviewNode reviewNodeTwo;

    public MapImageNode imageNode;

    public MapSection sectionOne;
    public MapSection sectionTwo;


}
