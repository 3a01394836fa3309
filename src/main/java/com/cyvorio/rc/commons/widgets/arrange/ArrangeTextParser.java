/*
 * Parses question text that carries #{...}# tags. parseDragItems, countBlanks and
 * getTextBetweenTags each scan the text the same way to find the outermost tag spans, then read
 * the JSON inside a span, the text between spans, or counts over that text. parseDropZones
 * separately decodes a JSON array of answer zones whose results are joined by '|'. DragItem and
 * DropZone are plain holders whose natural order is by id, and parseDragItems returns its items in
 * that order.
 */
package com.cyvorio.rc.commons.widgets.arrange;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solsabex.coretext.model.CharUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析题干中 #{...}# 标签内的拖动块信息及作答结果（各空之间用'|'分割）
 */
public class ArrangeTextParser {
    /**
     * Slides a two-character window one step at a time. '#{' pushes onto the stack and '}#' or
     * '#}' pops, so nested tags are counted but only the outermost span is recorded. The text
     * inside a span is wrapped in braces and read as a JSON object. The first span with a 'drag'
     * key supplies the items, and later spans are ignored; a span with invalid JSON or no such key
     * is skipped. Example: #{"drag":[{"id":2,"content":"b"},{"id":1,"content":"a"}]}# gives item 1
     * 'a', then item 2 'b'.
     */
    public static List<DragItem> parseDragItems(String dragInfo) {
        List<TagSpan> tagSpans = new ArrayList<>();
        int i = 0;
        Stack<String> tags = new Stack<>();
        TagSpan tagSpan1 = null;
        while (i < dragInfo.length() - 1) {
            String tag = dragInfo.substring(i, i + 2);
            if (tag.equals("#{")) {
                if (tags.isEmpty()) {
                    tagSpan1 = new TagSpan();
                    tagSpan1.start = i;
                }
                tags.push(tag);
            } else if (tag.equals("}#") || tag.equals("#}")) {
                tags.pop();
                if (tags.isEmpty() && tagSpan1 != null) {
                    tagSpan1.end = i + 2;
                    tagSpan1.content = dragInfo.substring(tagSpan1.start + 2, i);
                    tagSpans.add(tagSpan1);
                    tagSpan1 = null;
                }
            }
            i++;
        }

        List<DragItem> inputInfos = new ArrayList<>();

        if (tagSpans.size() > 0) {
            for (int j = 0; j < tagSpans.size(); j++) {
                if (tagSpans.get(j).content != null) {
                    String json = "{" + tagSpans.get(j).content + "}";
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.has("drag")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("drag");
                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONObject dragItem = jsonArray.optJSONObject(k);
                                DragItem dragItem1 = new DragItem();
                                // optInt gives id 0 when the key is absent.
                                dragItem1.id = dragItem.optInt("id");
                                dragItem1.content = dragItem.optString("content");
                                inputInfos.add(dragItem1);
                            }
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Sorts by ascending id through DragItem.compareTo; with no items the result is an empty
        // list, never null.
        Collections.sort(inputInfos);
        return inputInfos;
    }

    /**
     * Expects a JSON array of objects, each giving a zone with drop_id (0 if absent) and its
     * result split on '|'. Example: [{"drop_id":3,"result":"a|b"}] gives zone 3 with [a, b], and
     * an absent result yields a single empty string. Zones keep input order, and on a JSON error
     * the zones read so far are returned. Each results list comes from Arrays.asList, so it cannot
     * grow or shrink.
     */
    public static List<DropZone> parseDropZones(String drop) {
        List<DropZone> results = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(drop);
            for (int i = 0;i < jsonArray.length();i++) {
                JSONObject result = jsonArray.getJSONObject(i);
                DropZone dropZone = new DropZone();
                dropZone.dropId = result.optInt("drop_id");
                dropZone.results = Arrays.asList(result.optString("result").split("\\|"));
                results.add(dropZone);
            }
            return results;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Finds spans with the same scan as parseDragItems, then walks them in pairs. After a span
     * whose content has para_begin and none of the listed chinese_* markers, it adds the length of
     * the text up to the next span minus its Chinese characters. Example: 'ab中c' between two such
     * spans adds 4 - 1 = 3. The walk stops at the first span with any of those markers and returns
     * the total so far. The last span is never examined, and null or empty text gives 0.
     */
    public static int countBlanks(String dragInfo) {
        int blankCount = 0;

        if (!TextUtils.isEmpty(dragInfo)) {
            List<TagSpan> tagSpans = new ArrayList<>();
            int i = 0;
            Stack<String> tags = new Stack<>();
            TagSpan tagSpan1 = null;
            while (i < dragInfo.length() - 1) {
                String tag = dragInfo.substring(i, i + 2);
                if (tag.equals("#{")) {
                    if (tags.isEmpty()) {
                        tagSpan1 = new TagSpan();
                        tagSpan1.start = i;
                    }
                    tags.push(tag);
                } else if (tag.equals("}#") || tag.equals("#}")) {
                    tags.pop();
                    if (tags.isEmpty() && tagSpan1 != null) {
                        tagSpan1.end = i + 2;
                        tagSpan1.content = dragInfo.substring(tagSpan1.start + 2, i);
                        tagSpans.add(tagSpan1);
                        tagSpan1 = null;
                    }
                }
                i++;
            }

            int origin = 0;
            for (int j = 0; j < tagSpans.size() - 1; j++) {
                if (tagSpans.get(j).content.contains("para_begin") && !tagSpans.get(j).content.contains("chinese_paratext")
                        && !tagSpans.get(j).content.contains("chinese_recite_pinyin") && !tagSpans.get(j).content.contains("chinese_recite") &&
                        !tagSpans.get(j).content.contains("chinese_read_pinyin") && !tagSpans.get(j).content.contains("chinese_read")) {
                    origin += tagSpans.get(j + 1).start - tagSpans.get(j).end - countChineseChars(dragInfo.substring(tagSpans.get(j).end, tagSpans.get(j + 1).start));
                } else if (tagSpans.get(j).content.contains("chinese_recite_pinyin") || tagSpans.get(j).content.contains("chinese_recite") ||
                        tagSpans.get(j).content.contains("chinese_read_pinyin") || tagSpans.get(j).content.contains("chinese_read") ||
                        tagSpans.get(j).content.contains("chinese_paratext")) {
                    blankCount = origin;
                    return blankCount;
                }
            }
            blankCount = origin;
        }
        return blankCount;
    }

    /**
     * Counts the characters for which CharUtils.isChinese is true. The inner loop consumes a run,
     * and the outer a++ then steps past the non-Chinese character that ended it, so each character
     * is tested once.
     */
    private static int countChineseChars(String origin) {
        int i = 0;
        if (!TextUtils.isEmpty(origin)) {
            char[] chars = origin.toCharArray();
            for (int a = 0; a < chars.length; a++) {
                // Each run of Chinese characters starting at a is added to the running total.
                while (a < chars.length && CharUtils.isChinese(chars[a])) {
                    i++;
                    a++;
                }
            }
        }
        return i;
    }

    /**
     * start is the index of the opening '#{', end is one past the closing pair, and content is the
     * text strictly between them.
     */
    private static class TagSpan {
        public int start;
        public int end;
        public String content;
    }

    /**
     * Ordered by dropId. compareTo casts its argument, so comparing with anything other than a
     * DropZone throws ClassCastException.
     */
    public static class DropZone implements Comparable{
        public int dropId;
        public List<String> results;

        @Override
        public int compareTo(@NonNull Object o) {
            DropZone dropZone = (DropZone) o;
            return compareDropId(dropZone);
        }

        public int compareDropId(@NonNull DropZone o) {
            return this.dropId - o.dropId;
        }
    }

    /**
     * Returns the text between the end of the first outermost span and the start of the second.
     * Example: '#{a}#xyz#{b}#' gives 'xyz'. With fewer than two spans it returns an empty string.
     */
    public static String getTextBetweenTags(String dragInfo) {
        List<TagSpan> tagSpans = new ArrayList<>();
        int i = 0;
        Stack<String> tags = new Stack<>();
        TagSpan tagSpan1 = null;
        while (i < dragInfo.length() - 1) {
            String tag = dragInfo.substring(i, i + 2);
            if (tag.equals("#{")) {
                if (tags.isEmpty()) {
                    tagSpan1 = new TagSpan();
                    tagSpan1.start = i;
                }
                tags.push(tag);
            } else if (tag.equals("}#") || tag.equals("#}")) {
                tags.pop();
                if (tags.isEmpty() && tagSpan1 != null) {
                    tagSpan1.end = i + 2;
                    tagSpan1.content = dragInfo.substring(tagSpan1.start + 2, i);
                    tagSpans.add(tagSpan1);
                    tagSpan1 = null;
                }
            }
            i++;
        }

        if (tagSpans.size() > 1) {
            return dragInfo.substring(tagSpans.get(0).end, tagSpans.get(1).start);
        } else {
            return "";
        }
    }

    /**
     * Ordered by id, which lets parseDragItems sort its result with Collections.sort; id and
     * content come from the span's JSON.
     */
    public static class DragItem implements Comparable{
        public int id;
        public String content;

        @Override
        public int compareTo(@NonNull Object o) {
            DragItem o1 = (DragItem) o;
            return compareDragId(o1);
        }

        public int compareDragId(@NonNull DragItem o) {
            return this.id - o.id;
        }
    }
}
