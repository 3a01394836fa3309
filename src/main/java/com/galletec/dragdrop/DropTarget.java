package com.galletec.dragdrop;

/**
 * 接收被拖拽View的目标View去实现的接口，
 * 在dragAndDropLayout中会不断的收集所有的DropTarget View，
 * 在此View的drop回调此协议方法的dropListener回调后执行具体的逻辑，
 * 在逻辑处理完后，再回调DropListener中的onDropped方法标记拖拽流程结束。
 * Draggable在被放到DropTarget中时往往需要在DropTarget View中占有一定位置，
 * 占位完成后到流程的最后需要释放，
 * 所以需要一个方法来获取占位的Draggable，方便在结束拖拽流程时取出持有的Draggable，
 * 调用Draggable的release方法去释放Draggable的所有权，
 * 所以DropTarget也要实现获取持有Draggable的接口:getCapturedDraggable
 * 在被拖拽View与DropTarget View重叠的时候后，会把此View higLight处理，
 * 所以提供此DropTarget被激活的回调
 */
public interface DropTarget {

    /**
     * 回调被拖拽的Draggable，让调用者实现具体的处理逻辑
     *
     * @param draggable    被拖拽的Draggable
     * @param dropListener 处理完逻辑后的回调
     */
    void drop(Draggable draggable, DropListener dropListener);

    /**
     * 让DropTarget能自行处理视觉效果，回调此通知
     *
     * @param capturing 激活为true，否则false
     */
    void setCapturing(boolean capturing);

    /**
     * 获取当前DropTarget View持有的Draggable,
     * 如果为空则为未持有Draggable
     *
     * @return 持有的Draggable，未持有时为null
     */
    Draggable getCapturedDraggable();

    /**
     * 处理过逻辑后回调
     */
    interface DropListener {
        /**
         * The implementation must call this when it finishes; until then the layout stays in the
         * drag state and keeps the proxy attached.
         */
        void onDropped();
    }
}
