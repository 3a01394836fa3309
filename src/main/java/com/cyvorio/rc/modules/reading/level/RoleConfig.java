/*
 * Loads one role's configuration for one level from a local JSON file found through
 * FileUtils2.getRoleConfigFilePath. It fills animation names, three expression sets, skins, a prop
 * map keyed by propId and a list of RoleWord objects tied to the same role and level. All parsing
 * happens in the constructor, so another level needs a new instance. The nested ExpressionSet,
 * ExpressionSlot and PropConfig types each parse the JSON fragment the constructor hands them.
 */
package com.cyvorio.rc.modules.reading.level;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cyvorio.rc.base.utils.FileUtils2;

/**
 * 角色配置
 */
public class RoleConfig implements Serializable{

    /**
     * roleId is reused later by getBackgroundMusicUrl to locate the role's folder.
     */
    private String roleId;
    private int level;
    public float visibleHeight;
    public String backgroundColor;
    public String clickAnimation; //点击动作
    public String sadAnimation; //失败动作
    public String propAnimation; //送道具动作
    public String idleAnimation; //待机动作
    public String enterAnimation; //进入动作
    public String happyAnimation; //达成目标动作
    public String leadingWordAnimation; //导词动作
    public ExpressionSet idleExpression; //待机表情
    public ExpressionSet sadExpression; //失败表情
    public ExpressionSet happyExpression; //达成目标表情
    public String boySkin;
    public String girlSkin;
    /**
     * Created only once parsing starts, so it stays null when no config path is found or the text
     * fails to parse.
     */
    public HashMap<String, PropConfig> props; //道具列表
    /**
     * Created before the try block, so it is an empty list rather than null when the file is
     * missing or parsing fails.
     */
    public List<ReadingWord> roleWords;

    public RoleConfig(String roleId, int level){
        roleWords = new ArrayList<>();
        try {
            this.roleId = roleId;
            this.level = level;
            String filename = FileUtils2.getRoleConfigFilePath(roleId, level);
            // A null path skips all parsing and leaves every field other than roleId, level and
            // roleWords at its Java default.
            if (filename != null) {
                String jsonString = FileUtils2.readFile(new File(filename), "utf-8");
                // Malformed text throws JSONException here, before any config field is set, so all
                // of them keep their defaults.
                JSONObject jsonObject = new JSONObject(jsonString);
                visibleHeight = jsonObject.optInt("visibleHeight");
                backgroundColor = jsonObject.optString("backgroundColor");
                // This optDouble read is the value that remains in visibleHeight, keeping
                // fractions such as 0.75; a missing key gives NaN.
                visibleHeight = (float) jsonObject.optDouble("visibleHeight");
                clickAnimation = jsonObject.optString("clickAnimation");
                sadAnimation = jsonObject.optString("sadAnimation");
                propAnimation = jsonObject.optString("propAnimation");
                idleAnimation = jsonObject.optString("idleAnimation");
                enterAnimation = jsonObject.optString("enterAnimation");
                happyAnimation = jsonObject.optString("happyAnimation");
                leadingWordAnimation = jsonObject.optString("leadingWordAnimation");
                // optJSONObject returns null for a missing "idle", "sad" or "happy" entry, and
                // ExpressionSet needs a non-null object.
                idleExpression = new ExpressionSet(jsonObject.optJSONObject("idle"));
                sadExpression = new ExpressionSet(jsonObject.optJSONObject("sad"));
                happyExpression = new ExpressionSet(jsonObject.optJSONObject("happy"));
                boySkin = jsonObject.optString("boySkin");
                girlSkin = jsonObject.optString("girlSkin");
                props = new HashMap<>();
                JSONArray jsonProps = jsonObject.optJSONArray("props");
                // The "props" array must exist: otherwise optJSONArray returns null and length()
                // throws a NullPointerException, which the JSONException catch does not handle.
                for (int i = 0; i < jsonProps.length(); i++) {
                    PropConfig propConfig = new PropConfig(jsonProps.optJSONObject(i));
                    // A repeated propId replaces the earlier entry, so with two entries for "hat"
                    // only the second one's slots are kept.
                    props.put(propConfig.propId, propConfig);
                }

                JSONArray jsonRoleWords = jsonObject.optJSONArray("roleWords");
                for (int i = 0; i < jsonRoleWords.length(); i++) {
                    // Each word receives this role's id and level, so its sound resolves under
                    // that role's level folder.
                    RoleWord roleWord = new RoleWord(roleId, level, jsonRoleWords.optJSONObject(i));
                    roleWords.add(roleWord);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getBackgroundMusicUrl() {
        // Depends only on roleId, not on level or the loaded file; roleId "3" yields root +
        // "/ChineseReadingResource/role3/background.mp3".
        return FileUtils2.getRootPath() + "/ChineseReadingResource/role"
                + roleId + "/background.mp3";
    }

    /**
     * 表情
     */
    public static class ExpressionSet implements Serializable{
        /**
         * Holds slot and attachment pairs in the order of the "expression" array, which must be
         * present or length() fails.
         */
        public List<ExpressionSlot> expressions = new ArrayList<>();
        public ExpressionSet(JSONObject jsonObject) {
            JSONArray jsonSlots = jsonObject.optJSONArray("expression");
            for (int i = 0; i < jsonSlots.length(); i++) {
                ExpressionSlot expression = new ExpressionSlot(jsonSlots.optJSONObject(i));
                expressions.add(expression);
            }
        }

        public static class ExpressionSlot implements Serializable{
            public String slot;
            public String attachment;
            public ExpressionSlot(JSONObject jsonObject) {
                slot = jsonObject.optString("slot");
                attachment = jsonObject.optString("attachment");
            }
        }
    }

    public static class PropConfig implements Serializable{
        public String propId;
        /**
         * Stays empty when the "slots" array is missing or empty, because the loop below is
         * guarded.
         */
        public List<SlotAttachment> slots = new ArrayList<>();

        public PropConfig(JSONObject jsonObject) {
            propId = jsonObject.optString("propId");
            JSONArray jsonSlots = jsonObject.optJSONArray("slots");
            if (jsonSlots != null && jsonSlots.length() > 0) {
                SlotAttachment slotAttachment;
                for (int i = 0; i < jsonSlots.length(); i++) {
                    slotAttachment = new SlotAttachment();
                    // Each element must be a JSON object; a non-object element makes optJSONObject
                    // return null and this read throw.
                    slotAttachment.slot = jsonSlots.optJSONObject(i).optString("slot");
                    slotAttachment.enabledAttachment = jsonSlots.optJSONObject(i).optString("enabledAttachment");
                    slotAttachment.disabledAttachment = jsonSlots.optJSONObject(i).optString("disabledAttachment");
                    slots.add(slotAttachment);
                }
            }
        }

        /**
         * For one slot, holds the attachment name used while the prop is enabled and the one used
         * while it is disabled.
         */
        public static class SlotAttachment implements Serializable {
            public String slot;
            public String enabledAttachment;
            public String disabledAttachment;
        }
    }
}
