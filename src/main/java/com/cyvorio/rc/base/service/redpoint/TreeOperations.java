/*
 * Keeps the red-point tree under a root with id -1 and provides recursive depth-first insert,
 * search and leaf removal over it. Each method walks child lists in order and stops at the first
 * match, so if an id appears twice only the first is reached. List membership checks rely on
 * TreeNode's id-based equals.
 */
package com.cyvorio.rc.base.service.redpoint;

import java.util.Iterator;

/**
 * 描述:树形结构操作
 */
public class TreeOperations {

    private TreeNode root;

    public TreeOperations() {
        this.root = new TreeNode(-1);
    }

    public TreeNode getRoot() {
        return root;
    }

    public boolean addNode(TreeNode parent, TreeNode newNode) {
        boolean inserted = false;
        // A parentId of -1 marks a top-level node, which goes directly into the given parent's
        // list unless one with the same id is already there.
        if (newNode.parentId == -1) {
            if (parent.children.indexOf(newNode) == -1) {
                parent.children.add(newNode);
            }
            return inserted;
        }
        Iterator it = parent.children.iterator();
        while (it.hasNext()) {
            TreeNode t = (TreeNode) it.next();
            if (t.id == newNode.parentId) {
                // current node
                TreeNode node = new TreeNode(newNode);
                if (t.children.indexOf(node) == -1) {
                    t.children.add(node);
                    inserted = true;
                }
                break;
            } else if (t.children.size() > 0) {
                // The result of this nested call is kept, so a deeper insert gives true here.
                if (addNode(t, newNode)) {
                    inserted = true;
                    break;
                }
            }
        }
        return inserted;
    }

    /**
     * Only descendants are searched, never parent itself, so looking up the root's id -1 returns
     * null unless some child carries it.
     */
    public TreeNode findNode(TreeNode parent, int nodeid) {
        TreeNode needNode = null;
        Iterator it = parent.children.iterator();
        while (it.hasNext()) {
            TreeNode t = (TreeNode) it.next();
            if (t.id == nodeid) {
                needNode = t;
                break;
            } else if (t.children.size() > 0) {
                TreeNode node = findNode(t, nodeid);
                if (node != null) {
                    needNode = node;
                    break;
                }
            }
        }
        return needNode;
    }

    public boolean removeNode(TreeNode parent, int nodeid) {
        boolean result = false;
        TreeNode node = findNode(parent, nodeid);
        // Only leaves are removed; a node with children stays and the result is false. Removing 5
        // under 2 finds 2 as parentNode, while removing a top-level 2 finds no node with id -1 and
        // falls back to parent.
        if (node != null && node.children.size() <= 0) {
            TreeNode parentNode = findNode(parent, node.parentId);
            // top-level nodes hang directly under the given parent
            if (parentNode == null) {
                parentNode = parent;
            }
            if (parentNode.children.size() > 0) {
                parentNode.children.remove(node);
            }
            result = true;
        }
        return result;
    }

    public void clear() {
        if (root != null) {
            root.children.clear();
        }
    }

    public boolean hasChildren(TreeNode node) {
        return node.children.size() > 0 ? true : false;
    }
}
