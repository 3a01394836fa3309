package com.galletec.dragdrop;

/**
 * ProxyView作为被拖拽View的代理View，
 * 用于在拖拽生命周期内替代被拖拽View参与整个拖拽流程，
 * 不同的拖拽需求代理View可能效果不一样，
 * 使用者在实现Draggable接口的createProxy方法时，根据具体需求来创建。
 * 所有的ProxyView均要实现此接口，
 * 因为getNatureDraggable方法在DragAndDropLayout中很多地方会调用到
 */
public interface DragProxy {

    /**
     * 拖拽流程中都使用代理View做为操作对象，
     * getNatureDraggable方法调用proxy的原始Draggable
     * @return Draggable
     */
    Draggable getNatureDraggable();
}
