package com.cyvorio.rc.modules.blockade2.core.map;

import com.solsabex.framework.utils.NumberUtils;
import com.cyvorio.rc.modules.paper.question.Element2;
import com.cyvorio.rc.modules.paper.question.Layout2;
import com.cyvorio.rc.modules.paper.question.MapImageElement;
import com.cyvorio.rc.modules.paper.question.Question;
import com.cyvorio.rc.modules.paper.xml.XmlAttributes;

import org.w3c.dom.Node;

/**
 * Turns a map file into MapData. A subclass reads its own format; this class holds what every
 * format shares: an image element from id, width, height and src, and the placing attributes
 * of an element: x and y (its position, kept as start and end index), level (the level a node
 * stands for, or the level a treasure bag follows), tag, and scale (1 when absent).
 */
public abstract class MapParserBase {

    /** The map of the given text at this screen size, or null when the text is no map. */
    public abstract MapData parse(String data, int screenWidth, int screenHeight);

    protected abstract Layout2 createLayout(Node node, int screenWidth, int screenHeight);

    protected abstract Question createQuestion(Node node, int screenWidth, int screenHeight);

    /** A length of the map file in pixels of this screen. */
    protected abstract int parseSize(String value, int screenWidth, int screenHeight);

    /** A design length in pixels of this screen. */
    protected abstract int scale(int screenWidth, int value);

    protected MapImageElement createImage(Node node, int screenWidth, int screenHeight) {
        MapImageElement image = new MapImageElement(XmlAttributes.getAttribute(node, "id"),
                parseSize(XmlAttributes.getAttribute(node, "width"), screenWidth, screenHeight),
                parseSize(XmlAttributes.getAttribute(node, "height"), screenWidth, screenHeight));
        image.src = XmlAttributes.getAttribute(node, "src");
        return image;
    }

    protected void applyBaseAttributes(Element2 element, Node node, int screenWidth, int screenHeight) {
        element.setStartIndex(parseSize(XmlAttributes.getAttribute(node, "x"), screenWidth, screenHeight));
        element.setEndIndex(parseSize(XmlAttributes.getAttribute(node, "y"), screenWidth, screenHeight));
        element.setLevel(NumberUtils.parseInt(XmlAttributes.getAttribute(node, "level")));
        element.setTag(XmlAttributes.getAttribute(node, "tag"));
    }

    protected void applyExtraAttributes(Element2 element, Node node, int screenWidth, int screenHeight) {
        String value = XmlAttributes.getAttribute(node, "scale");
        float scale = value == null ? 1.0F : NumberUtils.parseFloat(value);
        element.setScaleX(scale);
        element.setScaleY(scale);
    }
}
