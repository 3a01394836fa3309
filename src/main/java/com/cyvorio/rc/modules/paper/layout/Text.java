/*
 * Layout box that also carries a public string of content.
 */
package com.cyvorio.rc.modules.paper.layout;

public class Text extends LayoutBox {
    public String content;

    public Text(int width, int height) {
        super(width, height);
    }
}
