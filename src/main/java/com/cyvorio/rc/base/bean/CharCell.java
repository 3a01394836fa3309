/*
 * Plain holder for one formatted character and the bounds of its segment; index starts at -1 until
 * assigned.
 */
package com.cyvorio.rc.base.bean;

/**
 * 文本格式化字符单元
 */
public class CharCell {
    //字符本身
    public char character;
    public int index=-1;
    //字符段的开始索引
    public int startIndex;
    //字符段的结束索引
    public int endIndex;
}
