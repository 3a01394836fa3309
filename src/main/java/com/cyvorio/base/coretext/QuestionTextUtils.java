package com.cyvorio.base.coretext;

import org.json.JSONObject;

public class QuestionTextUtils {

    /**
     * Puts answer in place of the blank tag whose "id" is blankId; the rest of the text stays.
     * Example: "1+1=#{"type":"blank","id":1}#" with id "1" and "2" gives "1+1=2".
     */
    public static String fillAnswer(String content, String blankId, String answer) {
        if (content == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int from = 0;
        while (true) {
            int start = content.indexOf("#{", from);
            int end = start < 0 ? -1 : content.indexOf("}#", start);
            if (end < 0) {
                break;
            }
            result.append(content, from, start);
            String tag = content.substring(start, end + 2);
            boolean isBlank = false;
            try {
                JSONObject json = new JSONObject(tag.substring(1, tag.length() - 1));
                isBlank = "blank".equals(json.optString("type")) && json.optString("id").equals(blankId);
            } catch (Exception e) {
                // not a readable tag: kept as it is
            }
            result.append(isBlank ? (answer == null ? "" : answer) : tag);
            from = end + 2;
        }
        result.append(content.substring(from));
        return result.toString();
    }
}
