package com.cyvorio.rc.base.service.redpoint;

/**
 * 描述:红点监听接口
 */
public interface NodeListener {

    /**
     * 调用子类实现
     * @param changedNodeId 发生改变的节点
     */
    void onChanged(int changedNodeId);
}
