/*
 * Reads one attribute of a DOM node as a string, returning null when the node is null, has no
 * attributes, or lacks that name.
 */
package com.cyvorio.rc.modules.paper.xml;

import org.w3c.dom.Node;

public class XmlAttributes {

    public static String getAttribute(Node node, String name) {
        String value = null;
        if (node != null && node.getAttributes() != null && node.getAttributes().getLength() != 0) {
            Node item = node.getAttributes().getNamedItem(name);
            if (item != null) {
                value = item.getNodeValue();
            }
        }
        return value;
    }

}
