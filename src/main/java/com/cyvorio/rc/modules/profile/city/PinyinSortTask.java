/*
 * Fetches a school list for the id passed as the first execute argument and sorts it
 * case-insensitively by pinyin. It then flattens the list so that a header item precedes each run
 * of equal first letters, and records each header's position. The listener hears onSortStart on
 * the main thread before the fetch and gets both lists after it. Runs group correctly only when
 * the pinyin order keeps schools with equal getFirstLetter values next to each other.
 */
package com.cyvorio.rc.modules.profile.city;

import android.os.AsyncTask;

import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.PinyinIndexModel;
import com.cyvorio.rc.base.bean.SchoolIndexList;
import com.cyvorio.rc.base.utils.ApiUrls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 首字母排序
 */
public class PinyinSortTask extends AsyncTask<String, Void, Void> {

    private PinyinSortListener listener;
    /**
     * These same list instances are passed to the listener, so the listener sees the very objects
     * this task filled.
     */
    private ArrayList<PinyinIndexModel> sortedItems = new ArrayList();
    private ArrayList<Integer> sectionIndexes = new ArrayList();

    public PinyinSortTask(PinyinSortListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onSortStart();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... pids) {
        sortedItems.clear();
        sectionIndexes.clear();

        String url = ApiUrls.getCityschoolListUrl(pids[0]);
        SchoolIndexList data = new RequestBuilder<>().get(url, new SchoolIndexList(), -1L);

        // A null or unavailable response leaves both lists empty, and the listener still receives
        // them.
        if (data != null && data.isAvailable()) {
            List<PinyinIndexModel> schools = data.schools;
            if (schools.size() > 0) {
                Collections.sort(schools, new PinyinComparator());
                String lastKey = "";
                PinyinIndexModel modelHeader;
                for (PinyinIndexModel model : schools) {
                    String key = model.getFirstLetter();
                    // A new header is added whenever the key changes. For example, sorted keys A,
                    // A, B give items [hA, a1, a2, hB, b1] and sectionIndexes [0, 3].
                    if (!lastKey.equals(key)) {
                        // The header reuses its letter both as the second constructor argument and
                        // as its pinyin.
                        modelHeader = new PinyinIndexModel("", key);
                        modelHeader.setPinyin(key);
                        sortedItems.add(modelHeader);
                        sortedItems.add(model);
                        sectionIndexes.add(sortedItems.indexOf(modelHeader));
                        lastKey = key;
                    } else {
                        sortedItems.add(model);
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        deliverResult(aVoid);
    }

    protected void deliverResult(Void result) {
        if (!isCancelled()) {
            listener.onSortFinished(sortedItems, sectionIndexes);
        }
        super.onPostExecute(result);
    }

    /**
     * Raw Comparator: elements must be PinyinIndexModel or the cast throws, and getPinyin must not
     * return null.
     */
    class PinyinComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            PinyinIndexModel model1 = (PinyinIndexModel) obj1;
            PinyinIndexModel model2 = (PinyinIndexModel) obj2;
            return compareByPinyin(model1, model2);
        }

        public int compareByPinyin(PinyinIndexModel model1, PinyinIndexModel model2) {
            return model1.getPinyin().compareToIgnoreCase(model2.getPinyin());
        }

    }
}
