/*
 * Turns a map description XML string into MapData, with every size scaled to the screen. parse
 * reads the root's title and levelCnt, copies each style element's attributes into an Attributes
 * entry, and builds one Layout2 per layer element through createLayout. createLayout sends node,
 * title and anchor children to createQuestion, createImage and createAnchor. It then applies the
 * base and extra attributes from MapParserBase to each result. Each size goes through parseSize,
 * which reads plain numbers or func(...) expressions in a 750-unit-wide design space, and scale
 * maps them to screenWidth.
 */
package com.cyvorio.rc.modules.idiom;

import android.text.TextUtils;

import com.solsabex.framework.utils.NumberUtils;
import com.cyvorio.rc.modules.blockade2.core.map.MapData;
import com.cyvorio.rc.modules.blockade2.core.map.MapParserBase;
import com.cyvorio.rc.modules.paper.layout.Style;
import com.cyvorio.rc.modules.paper.question.Choice;
import com.cyvorio.rc.modules.paper.question.Element2;
import com.cyvorio.rc.modules.paper.question.Layout2;
import com.cyvorio.rc.modules.paper.question.MapImageElement;
import com.cyvorio.rc.modules.paper.question.Option;
import com.cyvorio.rc.modules.paper.question.Question;
import com.cyvorio.rc.modules.paper.question.Score;
import com.cyvorio.rc.modules.paper.attrs.Attributes;
import com.cyvorio.rc.modules.paper.xml.XmlAttributes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MapXmlParser extends MapParserBase {

    public MapXmlParser() {
    }

    @Override
    public MapData parse(String data, int screenWidth, int screenHeight) {
        try {
            MapData mapData = new MapData();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // external entities are never resolved where the parser allows turning them off
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The builder parses a byte stream, so the string is turned into UTF-8 bytes first.
            InputStream is = new ByteArrayInputStream(data.getBytes("UTF-8"));
            Document doc = builder.parse(is);

            Node root = doc.getDocumentElement();
            // DOM getAttribute returns an empty string for an absent attribute, so a map without a
            // title gets an empty title rather than null.
            mapData.title = ((Element) root).getAttribute("title");
            mapData.levelCount = NumberUtils.parseInt(((Element) root).getAttribute("levelCnt"));

            // getElementsByTagName searches all descendants in document order, so style elements
            // nested at any depth are collected, not only direct children of the root.
            NodeList nodeList = ((Element) root).getElementsByTagName("style");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                NamedNodeMap nodeMap = node.getAttributes();

                // Each entry is keyed by the style's id and also receives every attribute, id
                // included, so <style id="s1" color="red"/> yields s1 holding both id and color.
                Attributes attr = new Attributes(XmlAttributes.getAttribute(node, "id"));
                for (int j = 0; j < nodeMap.getLength(); j++) {
                    Node attrNode = nodeMap.item(j);
                    attr.put(attrNode.getNodeName(), attrNode.getNodeValue());
                }
                mapData.addStyle(attr);
            }

            // Layers are likewise found at any depth and added in the order they appear in the
            // document.
            nodeList = ((Element) root).getElementsByTagName("layer");
            for (int i = 0; i < nodeList.getLength(); i++) {
                Layout2 layout = createLayout(nodeList.item(i), screenWidth, screenHeight);
                mapData.addLayout(layout);
            }

            return mapData;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This line is reached only after one of the listed exceptions has been printed, so
        // callers must handle a null map.
        return null;
    }

    @Override
    protected Layout2 createLayout(Node node, int screenWidth, int screenHeight) {
        Layout2 layout = new Layout2();
        layout.setName(XmlAttributes.getAttribute(node, "id"));
        // The zindex attribute is stored as the layout kind.
        layout.setKind(NumberUtils.parseInt(XmlAttributes.getAttribute(node, "zindex")));
        // A missing or empty depth gives ratio 1.0; otherwise the text is parsed as a float, so
        // depth 0.5 gives ratio 0.5.
        String xValue = XmlAttributes.getAttribute(node, "depth");
        if (!TextUtils.isEmpty(xValue)) {
            layout.setRatio(NumberUtils.parseFloat(xValue));
        } else {
            layout.setRatio(1.0F);
        }

        String widthVal = XmlAttributes.getAttribute(node, "width");
        String heightVal = XmlAttributes.getAttribute(node, "height");
        if (widthVal == null) {
            widthVal = "WIDTH";
        }
        if (heightVal == null) {
            heightVal = "HEIGHT";
        }
        layout.setSize(parseSize(widthVal, screenWidth, screenHeight),
                parseSize(heightVal, screenWidth, screenHeight));

        NodeList nodeList = node.getChildNodes();
        // Children are matched by node name, so whitespace text nodes and unknown tags produce no
        // element and are skipped.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node sub = nodeList.item(i);
            Element2 element = null;
            String nodeName = sub.getNodeName();
            if ("node".equals(nodeName)) {
                element = createQuestion(sub, screenWidth, screenHeight);
            } else if ("title".equals(nodeName)) {
                element = createImage(sub, screenWidth, screenHeight);
            } else if ("anchor".equals(nodeName)) {
                element = createAnchor(sub, screenWidth, screenHeight);
            }

            if (element != null) {
                // Base attributes are applied before the extra ones, and both are applied before
                // the element joins the layout.
                applyBaseAttributes(element, sub, screenWidth, screenHeight);
                applyExtraAttributes(element, sub, screenWidth, screenHeight);
                layout.addElement(element);
            }
        }
        return layout;
    }


    @Override
    protected MapImageElement createImage(Node node, int screenWidth, int screenHeight) {
        // The base class builds the image; this override adds the offset and position fields, each
        // scaled like any size, and keeps starSrc as raw text.
        MapImageElement image = super.createImage(node, screenWidth, screenHeight);
        image.xOffset = parseSize(XmlAttributes.getAttribute(node, "xoffset"), screenWidth, screenHeight);
        image.yCenter = parseSize(XmlAttributes.getAttribute(node, "ycenter"), screenWidth, screenHeight);
        image.x = parseSize(XmlAttributes.getAttribute(node, "x"), screenWidth, screenHeight);
        image.y = parseSize(XmlAttributes.getAttribute(node, "y"), screenWidth, screenHeight);
        image.starSrc = XmlAttributes.getAttribute(node, "starSrc");
        return image;
    }

    protected Choice createAnchor(Node node, int screenWidth, int screenHeight) {
        String id = XmlAttributes.getAttribute(node, "id");
        int width = parseSize(XmlAttributes.getAttribute(node, "width"), screenWidth, screenHeight);
        int height = parseSize(XmlAttributes.getAttribute(node, "height"), screenWidth, screenHeight);
        String src = XmlAttributes.getAttribute(node, "src");
        String zindex = XmlAttributes.getAttribute(node, "zindex");
        int zi = NumberUtils.parseInt(zindex);

        // Border widths are scaled like sizes, bordercolor stays as text, and corner is parsed as
        // a plain int with no scaling.
        int outBorder = parseSize(XmlAttributes.getAttribute(node, "outborder"), screenWidth, screenHeight);
        int inBorder = parseSize(XmlAttributes.getAttribute(node, "inborder"), screenWidth, screenHeight);
        String borderColor = XmlAttributes.getAttribute(node, "bordercolor");
        int corner = NumberUtils.parseInt(XmlAttributes.getAttribute(node, "corner"));
        return new Choice(id, width, height, src, outBorder, inBorder, borderColor, corner);
    }

    @Override
    protected Question createQuestion(Node node, int screenWidth, int screenHeight) {
        String id = XmlAttributes.getAttribute(node, "id");
        String width = XmlAttributes.getAttribute(node, "width");
        String height = XmlAttributes.getAttribute(node, "height");

        Question question = new Question(id, parseSize(width, screenWidth, screenHeight),
                parseSize(height, screenWidth, screenHeight));
        // These attributes are kept as raw strings: src goes to stem, unable to analysis, open to
        // type and bagId to source.
        question.stem = XmlAttributes.getAttribute(node, "src");
        question.analysis = XmlAttributes.getAttribute(node, "unable");
        question.type = XmlAttributes.getAttribute(node, "open");
        question.source = XmlAttributes.getAttribute(node, "bagId");

        // Each of the five numeric attributes becomes -1 when missing; a value that is present
        // must be an integer string for Integer.parseInt.
        question.index = XmlAttributes.getAttribute(node, "startP") == null ? -1 : Integer.parseInt(XmlAttributes.getAttribute(node, "startP"));
        question.difficulty = XmlAttributes.getAttribute(node, "endP") == null ? -1 : Integer.parseInt(XmlAttributes.getAttribute(node, "endP"));
        question.totalNo = XmlAttributes.getAttribute(node, "dragType") == null ? -1 : Integer.parseInt(XmlAttributes.getAttribute(node, "dragType"));
        question.points = XmlAttributes.getAttribute(node, "startT") == null ? -1 : Integer.parseInt(XmlAttributes.getAttribute(node, "startT"));
        question.sectionNo = XmlAttributes.getAttribute(node, "endT") == null ? -1 : Integer.parseInt(XmlAttributes.getAttribute(node, "endT"));

        // startP and endP are always scaled, so startP 100 on a 1080-wide screen becomes
        // 100*1080/750 = 144.
        question.index = parseSize(question.index + "", screenWidth, screenHeight);
        question.difficulty = parseSize(question.difficulty + "", screenWidth, screenHeight);
        // When dragType is above 1, startT and endT are scaled too; when it is 0, negative or
        // missing (-1), they keep their raw values.
        if (question.totalNo > 0 && question.totalNo != 1) {
            question.points = parseSize(question.points + "", screenWidth, screenHeight);
            question.sectionNo = parseSize(question.sectionNo + "", screenWidth, screenHeight);
        }
        // dragType 1 rereads startT and endT and stores them negated and unscaled, so startT 20
        // becomes -20; a missing one still becomes -1.
        if (question.totalNo == 1) {
            question.points = XmlAttributes.getAttribute(node, "startT") == null ? -1 : -Integer.parseInt(XmlAttributes.getAttribute(node, "startT"));
            question.sectionNo = XmlAttributes.getAttribute(node, "endT") == null ? -1 : -Integer.parseInt(XmlAttributes.getAttribute(node, "endT"));
        }

        // A Style built with the fixed arguments 1000 and 0 packs the id and the five values into
        // its font name and edge fields. It is added only when the scaled startP is not -1.
        if (question.index != -1) {
            Style style = new Style(1000, 0);
            style.fontName = id;
            style.left = question.totalNo;
            style.top = question.index;
            style.right = question.difficulty;
            style.bottom = question.points;
            style.gap = question.sectionNo;
            question.addShape(style);
        }

        // node children become sub-questions through recursion, star children become Score entries
        // and text children become Options. The id, width and height locals are reused, which does
        // not affect the Style above because it has already copied id.
        NodeList nodeList = node.getChildNodes();
        if (nodeList != null) {
            for (int i = 0; i < nodeList.getLength(); i++) {
                Node sub = nodeList.item(i);
                if ("node".equals(sub.getNodeName())) {
                    Question q = createQuestion(sub, screenWidth, screenHeight);
                    // Sub-questions receive only the base attributes, unlike layer elements, which
                    // also receive the extra ones.
                    question.addSubQuestion(q);
                    applyBaseAttributes(q, sub, screenWidth, screenHeight);
                } else if ("star".equals(sub.getNodeName())) {
                    id = XmlAttributes.getAttribute(sub, "id");
                    width = XmlAttributes.getAttribute(sub, "width");
                    height = XmlAttributes.getAttribute(sub, "height");
                    Score score = new Score(id, parseSize(width, screenWidth, screenHeight),
                            parseSize(height, screenWidth, screenHeight));
                    score.maxScore = XmlAttributes.getAttribute(sub, "style");
                    score.rawScore = XmlAttributes.getAttribute(sub, "count");
                    question.addScore(score);
                } else if ("text".equals(sub.getNodeName())) {
                    id = XmlAttributes.getAttribute(sub, "id");
                    width = XmlAttributes.getAttribute(sub, "width");
                    height = XmlAttributes.getAttribute(sub, "height");
                    Option option = new Option(id, parseSize(width, screenWidth, screenHeight),
                            parseSize(height, screenWidth, screenHeight));
                    option.label = XmlAttributes.getAttribute(sub, "text");
                    option.tip = XmlAttributes.getAttribute(sub, "style");
                    question.addOption(option);
                    applyBaseAttributes(option, sub, screenWidth, screenHeight);
                }
            }
        }
        return question;
    }

    @Override
    protected int parseSize(String value, int screenWidth, int screenHeight) {
        // Null or empty input and any parsing error give 0.
        int result = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                // The five-character "func(" prefix is cut off, and so is everything from the
                // first ")". HEIGHT then becomes the real screen height and WIDTH becomes 750, the
                // same base that scale divides by.
                if (value.startsWith("func")) {
                    // func(HEIGHT*0.5)
                    value = value.substring(5);
                    value = value.substring(0, value.indexOf(")")).
                            replaceAll("HEIGHT", screenHeight + "").
                            replaceAll("WIDTH", 750 + "");
                    int dValue = 0;
                    // A plain integer is used directly; anything else, such as 1920*0.5, is handed
                    // to NumberUtils.evaluate.
                    try {
                        dValue = Integer.valueOf(value);
                    } catch (Exception e) {
                        dValue = NumberUtils.evaluate(value);
                    }
                    result = scale(screenWidth, dValue);
                } else {
                    // Plain values may carry decimals but are truncated before scaling, so 37.9 on
                    // a 1080-wide screen becomes 37*1080/750 = 53.
                    float fValue = Float.valueOf(value);
                    result = scale(screenWidth, (int) fValue);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected int scale(int screenWidth, int def) {
        // The value is multiplied before dividing, so truncation happens only once. For example,
        // 375 on a 1080-wide screen gives 375*1080/750 = 540, and func(WIDTH) scales to exactly
        // screenWidth.
        return def * screenWidth / 750;
    }
}
