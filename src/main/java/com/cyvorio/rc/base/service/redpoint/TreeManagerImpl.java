/*
 * Fronts a TreeOperations tree and a NodeListenerGroup. Every add or remove starts at the tree's
 * root, and listeners hear about a node id only when the tree reports that the change took effect.
 */
package com.cyvorio.rc.base.service.redpoint;

/**
 * 描述:红点结构实现类
 */
public class TreeManagerImpl implements TreeManager {

    private TreeOperations tree;

    private NodeListenerGroup listenerGroup;


    public TreeManagerImpl() {
        this.listenerGroup = new NodeListenerGroup();
        this.tree = new TreeOperations();
    }

    @Override
    public void clear() {
        this.tree.clear();
    }

    @Override
    public void addNode(int nodeId, int parentId) {
        TreeNode node = new TreeNode(nodeId, parentId);
        // The tree stores a copy of this node, so the object built here is not the one kept.
        boolean inserted = this.tree.addNode(this.tree.getRoot(), node);
        if (inserted) {
            this.listenerGroup.notifyListeners(nodeId);
        }
    }

    @Override
    public void removeNode(int nodeId) {
        boolean deleted = this.tree.removeNode(this.tree.getRoot(), nodeId);
        if (deleted) {
            this.listenerGroup.notifyListeners(nodeId);
        }
    }

    @Override
    public boolean hasChildren(int nodeId) {
        // An id found nowhere in the tree counts as having no children.
        TreeNode node = this.tree.findNode(this.tree.getRoot(), nodeId);
        if (node != null)
            return this.tree.hasChildren(node);

        return false;
    }

    @Override
    public NodeListenerGroup getListeners() {
        return listenerGroup;
    }

    @Override
    public void stop() {
    }
}
