/*
 * Plain serializable holder for an icon's source and its width and height.
 */
package com.cyvorio.exercise.map;

import java.io.Serializable;

public class MapIcon implements Serializable {

    public String src;
    public int width;
    public int height;

}
