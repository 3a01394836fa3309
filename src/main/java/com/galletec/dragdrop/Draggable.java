package com.galletec.dragdrop;

/**
 *  实现Draggable接口的View均可被拖拽
 */
public interface Draggable {

    /**
     * 拖拽开始时创建代理View来做拖拽Draggable的替身
     * @return DragProxy
     */
    DragProxy createProxy();

    /**
     * 拖拽流程结束时，释放Draggable的所有权。
     */
    void release();
}
