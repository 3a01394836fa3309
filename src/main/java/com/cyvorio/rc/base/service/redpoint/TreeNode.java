/*
 * A red-point tree node keyed by id: two nodes are equal when their ids match, which lets list
 * lookups and removals in TreeOperations find a node by id alone.
 */
package com.cyvorio.rc.base.service.redpoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:红点属性结构
 */
public class TreeNode {
    public int parentId;
    public int id;
    public boolean checked;
    public List<TreeNode> children = new ArrayList<TreeNode>();

    public TreeNode(int nodeId) {
        this.id = nodeId;
    }

    public TreeNode(int nodeId, int parentId) {
        this.id = nodeId;
        this.parentId = parentId;
    }

    /**
     * Copies id, parentId and checked, but the copy starts with an empty child list.
     */
    public TreeNode(TreeNode node) {
        this.parentId = node.parentId;
        this.id = node.id;
        this.checked = node.checked;
    }

    @Override
    public boolean equals(Object t) {
        if (t == null) {
            return false;
        } else if (this == t) {
            return true;
        } else if (t instanceof TreeNode && ((TreeNode) t).id == this.id) {
            return true;
        }
        return false;
    }
}
