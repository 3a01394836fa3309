/*
 * Parses the app's startup configuration reply into public fields: a typed notice list, key/value
 * settings, a pop-up window, an optional box and update prize, two OCR settings and a photo guide.
 * parse fills every part from the top-level object in one pass and sets the static
 * showNewPkPayment last, from the settings just parsed, so that flag is shared by all instances
 * and follows the most recent parse. Each notice is built as a NoticeBase subclass chosen by its
 * noticeType, and filterNoticesByType picks one kind back out. The notice classes other than
 * PopWindowInfo are non-static inner classes, so they are created through an AppConfig instance,
 * as parse does.
 */
package com.cyvorio.rc.base.bean;

import android.text.TextUtils;

import com.solsabex.framework.data.DataResponse;
import com.cyvorio.rc.commons.core.update.UpdateInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig extends DataResponse {

    /**
     * Null until a parse sees a "noticeList" array; each such parse replaces it with a new list.
     */
    public List<NoticeBase> noticeList;
    public String dexJarUrl;

    public UpdateInfo versionUpdatePrize;
    public int checkin;//是否签到过
    public TreasureBoxInfo orientedBox;
    public PopWindowInfo popWindow;
    public OcrConfig ocrHomework;
    public OcrConfig ocrPic;


    /**
     * Created fresh by every parse, so it is never null afterwards, even when the reply has no
     * "setting" array.
     */
    public Hashtable<String, String> settings;

    /** The guide video of answering by photo; always there, empty when the config has none. */
    public PhotoGuide photoGuide;

    /** Whether the PK payment page shows its new layout (setting "showNewPkPayment" is "1"). */
    public static boolean showNewPkPayment;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);

        dexJarUrl = jsonObject.optString("dexJarUrl");

        JSONArray jsonPkArray = jsonObject.optJSONArray("noticeList");
        if (jsonPkArray != null) {
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            JSONObject jsonObject2;
            noticeList = new ArrayList<NoticeBase>();
            for (int i = 0; i < jsonPkArray.length(); i++) {
                jsonObject2 = jsonPkArray.optJSONObject(i);
                if (jsonObject2 != null) {
                    String noticeID = jsonObject2.optString("noticeID");
                    int noticeType = jsonObject2.optInt("noticeType");
                    long addTime = jsonObject2.optLong("addTime");
                    NoticeBase baseNotice = new NoticeBase();
                    // Types 4 and 12 each have their own if, and 13, 11, 14, 20 and 15 form a
                    // separate chain; since one value can match only one of them, at most one
                    // branch runs, and any other type, say 7, keeps the plain NoticeBase with only
                    // id, type and addTime.
                    if (noticeType == 4) {
                        baseNotice = new StudentNotice(jsonObject2.optJSONObject("info"));
                    }
                    if (noticeType == 12) {
                        baseNotice = new ClassPkNotice(jsonObject2.optJSONObject("info"));
                    }
                    if (noticeType == 13) {
                        baseNotice = new PkInviteNotice(jsonObject2.optJSONObject("info"));
                    } else if (noticeType == 11) {
                        baseNotice = new PkResultNotice(jsonObject2.optJSONObject("info"));
                    } else if (noticeType == 14) {
                        baseNotice = new PkClassNotice(jsonObject2.optJSONObject("info"));
                    } else if (noticeType == 20) {
                        baseNotice = new VipNotice(jsonObject2.optJSONObject("info"));
                    } else if (noticeType == 15) {
                        baseNotice = new RankRewardNotice(jsonObject2.optJSONObject("info"));
                    }
                    // These three are set after the subclass constructor and come from the outer
                    // entry, not from its "info" object.
                    baseNotice.noticeId = noticeID;
                    baseNotice.noticeType = noticeType;
                    baseNotice.addTime = addTime;
                    noticeList.add(baseNotice);
                }
            }
        }

        JSONArray jsonSettings = jsonObject.optJSONArray("setting");
        settings = new Hashtable<String, String>();
        if (jsonSettings != null) {
            for (int j = 0; j < jsonSettings.length(); j++) {
                JSONObject obj = jsonSettings.optJSONObject(j);
                String key = obj.optString("key");
                String value = obj.optString("value");
                // Entries with an empty key or value are dropped, so such a setting reads back as
                // absent, with get returning null.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                    settings.put(key, value);
            }
        }

        // h5Url is stored without the empty check, so it is always present, as "" when the reply
        // has none, and it overwrites any "h5Url" entry from the setting array.
        settings.put("h5Url", jsonObject.optString("h5Url"));
        // Always built; with no "popwindow" object its id stays "-1" and the other fields stay
        // null.
        popWindow = new PopWindowInfo(jsonObject.optJSONObject("popwindow"));

        JSONArray orientedArray = jsonObject.optJSONArray("orientedBox");
        // Only the first element of the array is used; when the array is missing or empty,
        // orientedBox keeps its previous value, null on a new object.
        if (orientedArray != null && orientedArray.length() > 0) {
            JSONObject orientedObj = orientedArray.optJSONObject(0);
            orientedBox = new TreasureBoxInfo(orientedObj);
        }
        checkin = jsonObject.optInt("checkin");
        // Replaced only when the reply carries an update prize object; otherwise the old value
        // stays.
        if (jsonObject.optJSONObject("versionUpdatePrize") != null) {
            versionUpdatePrize = new UpdateInfo(jsonObject.optJSONObject("versionUpdatePrize"));
        }
        // Only object values are parsed, since OcrConfig does not check for null input.
        if (jsonObject.optJSONObject("ocrPic") != null) {
            ocrPic = new OcrConfig(jsonObject.optJSONObject("ocrPic"));
        }
        if (jsonObject.optJSONObject("ocrHomework") != null) {
            ocrHomework = new OcrConfig(jsonObject.optJSONObject("ocrHomework"));
        }
        photoGuide = new PhotoGuide(jsonObject.optJSONObject("photoGuide"));
        // Must run after settings is filled; any value other than "1", including a missing key,
        // gives false.
        showNewPkPayment = "1".equals(settings.get("showNewPkPayment"));
    }

    /**
     * Fields start as "" and 0, so a null json leaves empty strings rather than nulls.
     */
    public static class PhotoGuide {
        public String coverUrl = "";
        public String videoUrl = "";
        public int videoLength;

        public PhotoGuide(JSONObject json) {
            if (json != null) {
                coverUrl = json.optString("coverUrl");
                videoUrl = json.optString("videoUrl");
                videoLength = json.optInt("videoLength");
            }
        }
    }

    public Hashtable<String, String> getSettings() {
        return settings;
    }

    /**
     * Returns a new list in the original order, empty when noticeList is null or nothing matches;
     * its elements are the same objects held in noticeList.
     */
    public List<NoticeBase> filterNoticesByType(int type) {
        List<NoticeBase> mList = new ArrayList<>();
        if (this.noticeList != null) {
            for (int i = 0; i < this.noticeList.size(); i++) {
                if (noticeList.get(i).noticeType == type) {
                    mList.add(noticeList.get(i));
                }
            }
        }

        return mList;
    }

    /**
     * Common fields that AppConfig.parse sets from the outer notice entry after the subclass has
     * read its "info" object.
     */
    public static class NoticeBase {
        public String noticeId;
        public int noticeType;
        public long addTime;
    }

    /**
     * Built from the top-level "popwindow" object rather than from the notice list; the no-arg
     * constructor gives one with id "-1".
     */
    public static class PopWindowInfo extends NoticeBase {
        public String popWindowId = "-1";
        public String url;
        public String pic;
        public String popWindowName;
        public String windowSource;

        public PopWindowInfo(JSONObject jsonObject) {
            super();
            if (jsonObject != null) {
                // The "-1" fallback covers an object that lacks the key, matching the default used
                // when the whole object is absent.
                popWindowId = jsonObject.optString("popwindowID","-1");
                url = jsonObject.optString("url");
                pic = jsonObject.optString("pic");
                popWindowName = jsonObject.optString("popwindowName");
                windowSource = jsonObject.optString("windowSource");
            }
        }

        public PopWindowInfo() {
        }
    }

    /**
     * Built for notice type 4 from its "info" object, which this constructor reads directly.
     */
    public class StudentNotice extends NoticeBase {
        public String className;
        public String userName;
        public String mobile;
        public String headPhoto;

        public StudentNotice(JSONObject obj) {
            super();
            this.className = obj.optString("className");
            this.userName = obj.optString("userName");
            this.mobile = obj.optString("mobile");
            this.headPhoto = obj.optString("headPhoto");
        }
    }


    /**
     * Built for notice type 12; the keys are spelled "classID" and "openClassPK" here.
     */
    public class ClassPkNotice extends NoticeBase {

        public String classId;

        public String className;

        public String headPhoto;

        public String openClassPk;

        public ClassPkNotice(JSONObject obj) {
            super();
            if (obj != null) {
                this.classId = obj.optString("classID");
                this.className = obj.optString("className");
                this.headPhoto = obj.optString("headPhoto");
                this.openClassPk = obj.optString("openClassPK");
            }
        }


    }

    /**
     * Built for notice type 13; unlike ClassPkNotice it reads the lower-case key "classId".
     */
    public class PkInviteNotice extends NoticeBase {

        public String pkClassId;
        public String classId;
        public String className;
        public String headPhoto;
        public String schoolName;
        public int inviteType;
        public int pkId;

        public PkInviteNotice(JSONObject obj) {
            super();
            if (obj != null) {
                this.pkClassId = obj.optString("pkClassId");
                this.classId = obj.optString("classId");
                this.className = obj.optString("className");
                this.headPhoto = obj.optString("headPhoto");
                this.schoolName = obj.optString("schoolName");
                this.pkId = obj.optInt("pkId");
            }
        }
    }


    /**
     * Built for notice type 11; win counts and rewards are kept as the strings the reply sends.
     */
    public class PkResultNotice extends NoticeBase {

        public int pkResult;
        public String classId;
        public String className;
        public String headPhoto;
        public String winCount;
        public String pkClassId;
        public String pkClassName;
        public String pkHeadPhoto;
        public String pkWinCount;
        public String addIntegral;
        public String addCoins;
        public String openClassPk;
        public String upperLimit;
        /** The result of the PK as the class page shows it. */
        public String pkInfo;

        public PkResultNotice(JSONObject obj) {
            super();
            if (obj != null) {
                this.pkResult = obj.optInt("pkResult");
                this.pkInfo = obj.optString("pkInfo");
                this.classId = obj.optString("classID");
                this.className = obj.optString("className");
                this.headPhoto = obj.optString("headPhoto");
                this.winCount = obj.optString("winCount");
                this.pkClassId = obj.optString("pkClassID");
                this.pkClassName = obj.optString("pkClassName");
                this.pkHeadPhoto = obj.optString("pkHeadPhoto");
                this.pkWinCount = obj.optString("pkWinCount");
                this.addIntegral = obj.optString("addIntegral");
                this.addCoins = obj.optString("addCoins");
                this.openClassPk = obj.optString("openClassPK");
                this.upperLimit = obj.optString("upperLimit");
                // The two school names are declared after the constructor but still filled here.
                this.mySchoolName = obj.optString("mySchoolName");
                this.otherSchoolName = obj.optString("otherSchoolName");
            }
        }

        public String mySchoolName;
        public String otherSchoolName;
    }

    /**
     * Built for notice type 14; carries the class rank along with the opponent ids.
     */
    public class PkClassNotice extends NoticeBase {
        public String pkClassId;
        public int pkId;
        public String classId;
        public String className;
        public String headPhoto;
        public String schoolName;

        public PkClassNotice(JSONObject obj) {
            if (obj != null) {
                this.pkClassId = obj.optString("pkClassId");
                this.pkId = obj.optInt("pkId");
                this.classId = obj.optString("classID");
                this.className = obj.optString("className");
                this.headPhoto = obj.optString("headPhoto");
                this.schoolName = obj.optString("schoolName");
                this.rank = obj.optInt("rank");
            }
        }

        public int rank;
    }

    /**
     * Built for notice type 20 from its "info" object; a null object leaves all three fields null.
     */
    public class VipNotice extends NoticeBase {

        //expired: 到期时间
        public String vipId;
        public String expired;
        public String msg;

        public VipNotice(JSONObject object) {
            if (object != null) {
                vipId = object.optString("vipID");
                expired = object.optString("expired");
                msg = object.optString("msg");
            }
        }
    }


    /**
     * Built for notice type 15; type, rank and rewardType are ints that default to 0 when missing.
     */
    public class RankRewardNotice extends NoticeBase {

        public int type;
        public int rank;
        public int rewardType;
        public String msg;

        public RankRewardNotice(JSONObject object) {
            if (object != null) {
                type = object.optInt("type");
                rank = object.optInt("rank");
                rewardType = object.optInt("rewardType");
                msg = object.optString("msg");
            }
        }
    }

    /**
     * Holds one OCR feature's limits, size and tutorial video; the constructor needs a non-null
     * object.
     */
    public static class OcrConfig {
        public int maxImg;
        public int overTime;
        public boolean hidden;
        public int width;
        public int height;
        public String coverImg;
        public String videoUrl;
        public int videoLength;

        public OcrConfig(JSONObject ocrConfig) {
            maxImg = ocrConfig.optInt("maxImg");
            overTime = ocrConfig.optInt("overTime");
            // hidden defaults to true when the key is missing, because the fallback is 1; 0 or 2
            // both give false.
            hidden = ocrConfig.optInt("hidden", 1) == 1;
            width = ocrConfig.optInt("width");
            height = ocrConfig.optInt("height");
            if (ocrConfig.optJSONObject("tutorVideo") != null) {
                // Only an object value is read; a null or non-object tutorVideo is skipped.
                JSONObject tutorVideo = ocrConfig.optJSONObject("tutorVideo");
                coverImg = tutorVideo.optString("coverImg");
                videoUrl = tutorVideo.optString("videoUrl");
                videoLength = tutorVideo.optInt("videoLength");
            }
        }
    }
}
