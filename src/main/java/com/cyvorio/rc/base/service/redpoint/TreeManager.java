package com.cyvorio.rc.base.service.redpoint;

import com.solsabex.framework.service.Stoppable;

/**
 * 描述:红点树结构管理者
 */
public interface TreeManager extends Stoppable {

    /**
     * clear tree node:reset
     */
    void clear();

    /**
     * 判断节点是否红点
     *
     * @param nodeId 节点ID
     * @return 是否
     */
    boolean hasChildren(int nodeId);

    /**
     * 回调监听器
     *
     * @return 监听器
     */
    NodeListenerGroup getListeners();

    /**
     * 移除节点
     *
     * @param nodeId 节点ID
     */
    void removeNode(int nodeId);

    /**
     * 增加节点
     *
     * @param nodeId   节点ID
     * @param parentId 父节点
     */
    void addNode(int nodeId, int parentId);

    default NodeListenerGroup getNodeObservable() {
        return getListeners();
    }

    /** A node shows a red point while it has children. */
    default boolean hasRedPoint(int nodeId) {
        return hasChildren(nodeId);
    }
}
