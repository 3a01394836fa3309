/*
 * Tracks restorable homework records in a shared Vector and submits exam answers to the server.
 * loadEntries fills the Vector from the restore directory and createEntry adds new records.
 * findEntry and removeEntry look records up by transaction and token-suffixed id. submitEntry and
 * resubmitPending run doSubmit on new threads; doSubmit posts the answers, removes the record once
 * the server accepts them, and posts callbacks to the UI thread.
 */
package com.cyvorio.rc.base.restore;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.utils.AccountManager;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.ExamAnswerInfo;
import com.cyvorio.rc.base.bean.ExamInfo;
import com.cyvorio.rc.base.bean.HomeworkDetail2;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.modules.util.AppUtils;

import java.io.File;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreServiceImpl implements RestoreService {
    private Vector<HomeworkRecord> entries = new Vector<HomeworkRecord>();

    @Override
    public void stop() {
    }

    /**
     * Appends a record for every .restore file without checking for records already held, so each
     * call adds another copy. Files that fail to parse still produce a record with default fields.
     */
    @Override
    public void loadEntries() {
        File dir = StorageUtils.getRestoreDir();
        if (null == dir || !dir.exists()) {
            return;
        }

        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].exists() && files[i].getName().endsWith(".restore")) {
                HomeworkRecord record = new HomeworkRecord(files[i]);
                entries.add(record);
            }
        }
    }

    /**
     * homeworkId here is the token-suffixed id, matched against homeworkIdWithToken. The file is
     * deleted even when no in-memory record matches, and passing 0 clears the saved cost for that
     * key.
     */
    @Override
    public void removeEntry(String transaction, String homeworkId) {
        HomeworkRecord entry = findEntry(transaction, homeworkId);
        if (null != entry) {
            entries.remove(entry);
        }

        File dir = StorageUtils.getRestoreDir();
        File file = new File(dir, UrlUtils.encode(transaction + homeworkId) + ".restore");
        if (file.exists()) {
            file.delete();
        }
        saveLastQuestionCost(homeworkId, 0);
    }

    /**
     * Uses the id string itself as the preferences key. A cost of 0 or below removes the key
     * instead of storing it.
     */
    public void saveLastQuestionCost(String homeworkId, long cost) {
        Logger.e("QuestionRestoreService", "saveLastQuestionCost, homeworkId: " + homeworkId + ", cost: " + cost);
        if (cost <= 0) {
            PrefsUtils.remove(homeworkId);
        } else {
            PrefsUtils.putLong(homeworkId, cost);
        }
    }

    /**
     * With enableRestore false, the record is returned but not tracked, so findEntry and
     * resubmitPending never see it.
     */
    @Override
    public HomeworkRecord createEntry(String transaction, HomeworkDetail2 homeworkDetail, boolean enableRestore) {
        HomeworkRecord record = new HomeworkRecord(transaction, homeworkDetail);
        if (enableRestore)
            entries.add(record);
        return record;
    }

    /**
     * Both arguments must be non-null, because equals is called on them. The first record matching
     * both transaction and homeworkIdWithToken is returned.
     */
    @Override
    public HomeworkRecord findEntry(String transaction, String homeworkId) {
        if (null != entries) {
            for (int i = 0; i < entries.size(); i++) {
                HomeworkRecord record = entries.get(i);
                if (homeworkId.equals(record.homeworkIdWithToken) && transaction.equals(record.transaction)) {
                    return record;
                }
            }
        }
        return null;
    }

    @Override
    public void submitEntry(final String homeworkId, final SubmitCallback callback) {
        if (null == entries) {
            return;
        }

        // The loop does not stop at a match, so the last matching exam record wins. The key is
        // homeworkId followed by the user name; for example, 12 and user1 give 12user1.
        HomeworkRecord entry = null;
        for (HomeworkRecord record : entries) {
            if ("submitExam".equals(record.transaction) && record.homeworkIdWithToken.equals(homeworkId + AppUtils.getUserName())
                    && record.isExam) {
                entry = record;
            }
        }

        // When no record is saved, a fresh exam record with no answers is submitted with an empty
        // list. That record is not added to entries.
        if (null == entry) {
            HomeworkDetail2 detail = new HomeworkDetail2();
            detail.isExamMode = true;
            detail.homeworkId = homeworkId;
            entry = new HomeworkRecord("submitExam", detail);
            entry.homeworkIdWithToken = homeworkId + AppUtils.getUserName();
        }

        final HomeworkRecord record = entry;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doSubmit(record, callback);
            }
        }).start();
    }

    /**
     * Works on one background thread. For each tracked submitExam exam record, it fetches the exam
     * detail synchronously and resubmits without a callback only when the fetch succeeds and
     * examStatus equals 5.
     */
    @Override
    public void resubmitPending() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != entries) {
                    for (int i = 0; i < entries.size(); i++) {
                        HomeworkRecord record = entries.get(i);
                        if (!("submitExam".equals(record.transaction) && record.isExam)) {
                            continue;
                        }

                        String str = ApiUrls.getExamDetailUrl(record.homeworkId);
                        ExamInfo examInfo = new RequestBuilder<ExamInfo>().get(str, new ExamInfo(), -1);
                        if (null != examInfo && examInfo.isAvailable()
                                && examInfo.examStatus == 5) {
                            doSubmit(record, null);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Called only from background threads, because post blocks. onStart is posted to the UI thread
     * before onResult.
     */
    private void doSubmit(final HomeworkRecord record, final SubmitCallback callback) {
        if (null != callback) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }
        try {
            JSONObject object = buildSubmitJson(record);
            String url = ApiUrls.getExamSubmitUrl();

            RequestBuilder<ExamAnswerInfo> builder = new RequestBuilder<>();
            final ExamAnswerInfo result = builder.post(url, null, object.toString(),
                    new ExamAnswerInfo());

            // Only an accepted submission removes the record, its file and its saved cost. A
            // rejected one keeps them for resubmitPending.
            if (result.isAvailable()) {
                removeEntry(record.transaction, record.homeworkIdWithToken);
            }

            if (null != callback) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(record.homeworkId, result);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception, including one from building the JSON, is reported as a new
            // ExamAnswerInfo with error code 1, so the caller still gets onResult.
            e.printStackTrace();
            if (null != callback) {
                final ExamAnswerInfo failed = new ExamAnswerInfo();
                failed.setErrorCode(1);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(record.homeworkId, failed);
                    }
                });
            }
        }
    }

    /**
     * Answers are sent under renamed keys (questionID, redoAnswerID, spendTime), and a null
     * redoAnswerId becomes an empty string. isRight, correctScore and sub-answers are not sent.
     */
    private JSONObject buildSubmitJson(final HomeworkRecord record) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        if (record.answerList != null) {
            for (int i = 0; i < record.answerList.size(); i++) {
                AnswerInfo answerInfo = record.answerList.get(i);
                JSONObject object = new JSONObject();
                object.put("questionID", answerInfo.questionId);
                object.put("answer", answerInfo.answer);
                object.put("redoAnswerID", answerInfo.redoAnswerId == null ? "" : answerInfo.redoAnswerId);
                object.put("spendTime", answerInfo.cost);
                jsonArray.put(object);
            }
        }

        jsonObject.put("source", "androidRCStudent");
        jsonObject.put("transaction", record.transaction);
        jsonObject.put("version", AccountManager.getVersionName(App.getContext()));
        jsonObject.put("token", AppUtils.getUserName());
        // Exam records send the id as examId with isAutoSubmit set to 1; other records send it as
        // homeworkID.
        if (record.isExam) {
            jsonObject.put("isAutoSubmit", 1);
            jsonObject.put("examId", record.homeworkId);
        } else {
            jsonObject.put("homeworkID", record.homeworkId);
        }

        jsonObject.put("list", jsonArray);

        return jsonObject;
    }
}
