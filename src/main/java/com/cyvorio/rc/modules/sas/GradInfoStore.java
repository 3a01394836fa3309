/*
 * Persists a snapshot of the home screen data to one JSON file, gradInfo.restore, in the storage
 * root directory, and rebuilds a HomeData from it. saveGradInfo flattens the scalar fields, the
 * selected grade and three lists into one object and overwrites the file. loadGradInfo parses that
 * file and copies each key back field by field. The two methods share only the file name and the
 * key names, so a key renamed or added on one side must change on the other, or most such values
 * load as 0 or an empty string.
 */
package com.cyvorio.rc.modules.sas;

import com.solsabex.framework.utils.FileUtils;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradInfoStore {

    /**
     * Only JSONException is caught, and it is only printed; every put happens before the file is
     * touched, so a failure while building the object leaves the previous file as it was.
     */
    public static void saveGradInfo(HomeData homedata) {
    	
        try {
            JSONObject obj = new JSONObject();
            obj.put("manualValue", homedata.manualValue);
            obj.put("maxManualValue", homedata.maxManualValue);
            obj.put("recoveryInterval", homedata.recoveryInterval);
            obj.put("recoveryManualValue", homedata.recoveryManualValue);
            obj.put("integral", homedata.integral);
            obj.put("goldenCoins", homedata.goldenCoins);
            obj.put("gradeID", homedata.gradeId);
            // stored as an int because loadGradInfo reads it back with optInt
            obj.put("hasSavantPlan", homedata.hasSavantPlan ? 1 : 0);

            // The nested object and list entries come from each bean's toJson; loadGradInfo reads
            // grade, gradeName, gameEra, passSectionNum and totalSectionNum back, so toJson output
            // needs those keys.
            obj.put("sasCurrentGradeInfo", homedata.selectedGrade.toJson());

            JSONArray list = new JSONArray();
            for (HomeData.GradeProgress item : homedata.gradeProgressList) {
                list.put(item.toJson());
            }
            obj.put("list", list);
            
            JSONArray picList = new JSONArray();
            for (HomeData.PicItem item : homedata.picList) {
            	picList.put(item.toJson());
            }
            
            obj.put("picList", picList);

            JSONArray savantList = new JSONArray();
            for (HomeData.SavantItem item : homedata.savantList) {
            	savantList.put(item.toJson());
            }
            obj.put("savantList", savantList);
            
            // loadGradInfo reads this same path; the existing file is removed before the new
            // content is written.
            File file = new File(StorageUtils.getRootDir(), "gradInfo.restore");
            if (file.exists()) {
                file.delete();
            }
            FileUtils.writeFile(file, obj.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null only through the caught JSONException, for example when the stored text is not
     * a JSON object.
     */
    public static HomeData loadGradInfo() {
        try {
            File restoreFile = new File(StorageUtils.getRootDir(), "gradInfo.restore");
            String tContent = FileUtils.readFile(restoreFile, "utf-8");
            JSONObject obj = new JSONObject(tContent);
            HomeData homedata = new HomeData();

            // The index-3 flag starts false and is switched on only by the savant loop below.
            homedata.hasSavantIndex3 = false;
            
            // optInt yields 0 for a missing or non-numeric key, so a file lacking a key loads that
            // field as 0 instead of failing.
            homedata.manualValue = obj.optInt("manualValue");
            homedata.maxManualValue = obj.optInt("maxManualValue");
            homedata.recoveryInterval = obj.optInt("recoveryInterval");
            homedata.recoveryManualValue = obj.optInt("recoveryManualValue");
            homedata.integral = obj.optInt("integral");
            homedata.goldenCoins = obj.optInt("goldenCoins");
            homedata.gradeId = obj.optInt("gradeID");
            // Any non-zero stored value reads as true; saveGradInfo writes only 1 or 0.
            homedata.hasSavantPlan = obj.optInt("hasSavantPlan") != 0;

            
            JSONObject sasCurrentObj = obj.optJSONObject("sasCurrentGradeInfo");
            homedata.selectedGrade = new HomeData.GradeProgress();
            homedata.selectedGrade.grade = sasCurrentObj.optString("grade");
            homedata.selectedGrade.gradeName = sasCurrentObj.optString("gradeName");
            homedata.selectedGrade.gameEra = sasCurrentObj.optString("gameEra");
            homedata.selectedGrade.passSectionNum = sasCurrentObj.optInt("passSectionNum");
            homedata.selectedGrade.totalSectionNum = sasCurrentObj.optInt("totalSectionNum");

            
            // The list is created even when the file has no "list" array, so callers get an empty
            // list rather than null.
            homedata.gradeProgressList = new ArrayList<HomeData.GradeProgress>();
            JSONArray list = obj.optJSONArray("list");
            if (list != null) {
            	for (int i=0; i<list.length(); i++) {
            		JSONObject gradeobj =list.optJSONObject(i);
            		// Entries that are not JSON objects are skipped, so the rebuilt list can be
            		// shorter than the stored array.
            		if (gradeobj != null) {
            			HomeData.GradeProgress gradeproc = new HomeData.GradeProgress();
            			gradeproc.grade = gradeobj.optString("grade");
            			gradeproc.gradeName = gradeobj.optString("gradeName");
            			gradeproc.gameEra = gradeobj.optString("gameEra");
            			gradeproc.passSectionNum = gradeobj.optInt("passSectionNum");
            			gradeproc.totalSectionNum = gradeobj.optInt("totalSectionNum");
                        homedata.gradeProgressList.add(gradeproc);
            		}
            	}
            }
            
            // As with the grade list, picList is created empty when "picList" is absent.
            homedata.picList = new ArrayList<HomeData.PicItem>();
            JSONArray picList = obj.optJSONArray("picList");
            if (picList != null) {
            	for (int i=0; i<picList.length(); i++) {
            		JSONObject picItemObj = picList.optJSONObject(i);
            		HomeData.PicItem item = new HomeData.PicItem();

            		item.pic = picItemObj.optString("pic");
                    item.url = picItemObj.optString("url");
                    item.title = picItemObj.optString("title");
                    item.type = picItemObj.optInt("type");

                    homedata.picList.add(item);
            	}
            }

            // Unlike the two lists above, savantList is only assigned when the array exists.
            JSONArray savantList = obj.optJSONArray("savantList");
            if (savantList != null) {
            	homedata.savantList = new ArrayList<HomeData.SavantItem>();
            	for (int i=0; i<savantList.length(); i++) {
            		JSONObject savantObj = savantList.optJSONObject(i);
            		if (savantObj != null) {

            			HomeData.SavantItem item = new HomeData.SavantItem();
                        item.index = savantObj.optInt("index");
                        if (item.index == 3) {
                        	homedata.hasSavantIndex3 = true;
                        }
                        item.name = savantObj.optString("name");
                        item.tips = savantObj.optString("tips");
                        item.news = savantObj.optString("news");
                        item.background = savantObj.optString("background");
                        item.studentNum = savantObj.optInt("studentNum");
                        item.thawTime = savantObj.optInt("thawTime");
                        item.imFresh = savantObj.optInt("imFresh");
                        item.grade = savantObj.optString("grade");
                        item.jiaocaiId = savantObj.optInt("jiaocaiID");
                        item.isArena = savantObj.optInt("isArena");

                        // Example: stored indexes [1, 3, 4] set hasSavantIndex3 and
                        // hasSavantIndex4 and make the index-4 item featuredSavant; with two
                        // index-4 entries the later one becomes featuredSavant.
                        if (item.index == 4) {
                        	homedata.hasSavantIndex4 = true;
                        	homedata.featuredSavant = item;
                        }

                        homedata.savantList.add(item);
            		}
            	}
            }
            return homedata;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
