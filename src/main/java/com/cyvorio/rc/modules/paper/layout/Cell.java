/*
 * Layout box that also carries public row and column fields.
 */
package com.cyvorio.rc.modules.paper.layout;

public class Cell extends LayoutBox {
    public int row;
    public int column;

    public Cell(int row, int column) {
        super(row, column);
    }
}
