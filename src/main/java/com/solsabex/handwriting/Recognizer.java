/*
 * Template-based handwriting recognition over Polylines. At construction, every stored template
 * Gesture from TemplateManager is reduced into a Polyline and grouped by label. To recognize a
 * gesture, it reduces it with the same reducer, scores it against every template with the matcher,
 * and keeps the top score, using stroke count to break ties. A list of gestures is handled one by
 * one: results whose label is not a single-gesture template are buffered and merged through the
 * combination table, and each final name is mapped through TemplateManager's aliases.
 */
package com.solsabex.handwriting;

import android.graphics.RectF;
import android.util.Log;

import com.solsabex.handwriting.matcher.Matcher;
import com.solsabex.handwriting.matcher.VectorMatcher;
import com.solsabex.handwriting.reducer.Reducer;
import com.solsabex.handwriting.reducer.ResampleReducer;
import com.solsabex.handwriting.templates.TemplateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Recognizer {
    /**
     * Maps each label to its reduced template polylines; each Polyline is tagged with its label.
     */
    private HashMap<String, List<Polyline>> mTemplateMap = new HashMap<String, List<Polyline>>();

    private TemplateManager mTemplateManager = new TemplateManager();

    private Reducer reducer = new ResampleReducer();

    private Matcher matcher = new VectorMatcher();

    /**
     * Shared instance created on the first getRecognizer call; the public constructor can still
     * create independent ones.
     */
    private static Recognizer instance;

    public Recognizer() {
        init();
    }

    public static Recognizer getRecognizer() {
        if (instance == null) {
            instance = new Recognizer();
        }
        return instance;
    }

    public TemplateManager getTemplateManager() {
        return mTemplateManager;
    }

    private void init() {
        HashMap<String, List<Gesture>> temp = mTemplateManager.getTemplateMap();
        for (String label : temp.keySet()) {
            List<Gesture> list = temp.get(label);
            List<Polyline> polys = new ArrayList<Polyline>();
            for (int i = 0; i < list.size(); i++) {
                // Templates with no points are skipped, so a label can map to an empty list.
                if ((list.get(i).getPoints() == null)
                        || (list.get(i).getPoints().isEmpty())) {
                    continue;
                }
                // 重采样
                Polyline poly = reducer.reduce(list.get(i).clone());
                poly.setTag(label);
                polys.add(poly);
                Log.v("yangzc", "tag: " + label + ", dem: "+list.get(i).getDimensionalNum());
            }
            mTemplateMap.put(label, polys);
        }
    }

    /**
     * 例：把HAHA的模板移除掉
     *
     * @param tag
     */
    public void removeTemplate(String tag) {
        mTemplateMap.remove(tag);
        mTemplateManager.removeTemplate(tag);
    }

    /**
     * 移除所有模板
     */
    public void clearTemplate() {
        mTemplateMap.clear();
        mTemplateManager.clearTemplate();
    }

    /**
     * 向识别器添加一个模板
     *
     * @param label   模板标签
     * @param gesture 模板路径
     */
    public void addTemplate(String label, Gesture gesture, boolean isOCR) {
        // The template is stored in TemplateManager and also reduced into the in-memory map, so it
        // is matched right away.
        mTemplateManager.addTemplate(label, gesture, isOCR);

        Polyline poly = reducer.reduce(gesture.clone());
        Log.v("yangzc", "reduce!!!");
        List<Polyline> list = mTemplateMap.get(label);
        if (list == null) {
            list = new ArrayList<Polyline>();
            mTemplateMap.put(label, list);
        }
        poly.setTag(label);
        list.add(poly);
    }

    public HashMap<String, List<Polyline>> getTemplate() {
        return mTemplateMap;
    }

    /**
     * 识别手势
     *
     * @param list
     * @return 识别结果列表
     */
    public List<TResult> recognizer(List<Gesture> list) {
        List<TResult> results = new ArrayList<TResult>();

        List<Gesture> gestures = mergeGesture(list);
        List<TResult> temp = new ArrayList<TResult>();

        for (int i = 0; i < gestures.size(); i++) {
            Gesture ge = gestures.get(i);

            // Each gesture is scored against all templates and only its best result is kept;
            // gestures with no result are dropped.
            List<TResult> tt = recognizer(ge);
            TResult t = getBestResult(tt, ge);
            if (t == null) {
                continue;
            }

            // A single-gesture result ends any pending run of partial results, and that run is
            // combined first so the output keeps the input order.
            if (mTemplateManager.isSingleGesture(t.name)) {
                if (!temp.isEmpty()) {
                    results.addAll(getCombinationResult(temp));
                    temp.clear();
                }
                results.add(t);
            } else {
                temp.add(t);
            }
        }

        if (!temp.isEmpty()) {
            results.addAll(getCombinationResult(temp));
        }

        // Alias mapping runs last, so the combination lookups above use the raw template names.
        int length = results.size();
        for (int i = 0; i < length; i++) {
            TResult t = results.get(i);

            String testTmp = mTemplateManager.getAlias(t.name);
            results.get(i).name = testTmp;
        }

        return results;
    }

    //：如果可以组合的前n个字符能够组成新的字符，则取n为字符的长度（最大的）。如果没有合适的组合，则用‘-’替代
    // 例如：如果"m"+"n"成一个字 则显示mn
    // "'+n+j"组成新字符"i"，那么显示i。如果都不符合则-
    public List<TResult> getCombinationResult(List<TResult> results) {
        List<TResult> rs = new ArrayList<TResult>();
        int cstart = 0;
        int length = 0;
        // Groups results greedily from left to right. getMaxCombinationIndex returns an absolute
        // end index, not a count, so it can become the next start. Example: for names m, n, x with
        // only mn in the table, the search from 0 returns 2, so mn's mapped string is emitted and
        // the scan resumes at 2; x matches nothing and yields -.
        while (cstart < results.size()) {
            Log.v("yangzc", "----->" + results.get(cstart).name);
            length = getMaxCombinationIndex(results, cstart, results.size());
            if (length > 0) {
                rs.add(new TResult(getCombinationString(results, cstart,
                        length), 100));
                cstart = length;
            } else {
                rs.add(new TResult("-", 100));
                cstart++;
            }
        }
        return rs;
    }

    // 得到组合后的string，不需要检查是否在表中，已经确定过了
    private String getCombinationString(List<TResult> results, int start,
                                        int length) {
        int i = start;
        String label = "";
        // Concatenates names from start up to the end index length, exclusive; length is an
        // absolute index from getMaxCombinationIndex.
        while (i < length) {
            label = label + results.get(i).name;
            i++;
        }
        return mTemplateManager.getCombinationLabels().get(label);
    }

    // 传入指针，检查最大前n个是否可组合
    private int getMaxCombinationIndex(List<TResult> results, int start, int end) {
        int maxlength = -1;
        String label = new String();
        int i = start;
        // Tries every prefix beginning at start and remembers the end of the longest one present
        // in the combination table, or -1 if none is. A longer prefix can match even when a
        // shorter one does not.
        while (i < end) {
            label = label + results.get(i).name;
            maxlength = mTemplateManager.getCombinationLabels()
                    .containsKey(label) ? i + 1 : maxlength;
            i++;
        }
        return maxlength;
    }

    /**
     * 识别手势.
     *
     * @param gesture 用于识别. 注意：手势维数与名称
     * @return 与每个模板比较的评分列表
     */
    public List<TResult> recognizer(Gesture gesture) {
        List<TResult> results = new ArrayList<TResult>();
        // Unlike template registration, the input gesture is reduced directly, without cloning.
        Polyline poly = reducer.reduce(gesture);

        poly.setTag("this");
        // The bounding box of the reduced input is copied into every result.
        RectF rect = GestureUtils.getBoundBox(poly.getPoints());
        for (String label : mTemplateMap.keySet()) {
            List<Polyline> templates = mTemplateMap.get(label);
            for (int i = 0; i < templates.size(); i++) {
                Polyline pp = templates.get(i);
                float similar = matcher.getSimilar(poly, pp);

                Gesture g = pp.getGesture();
                // dimensional comes from the gesture held by the template Polyline, and
                // getBestResult compares it with the input's.
                results.add(new TResult(label, similar, g.getDimensionalNum(), rect.left, rect.top,
                        rect.right, rect.bottom));
            }
        }

        return results;
    }

    /**
     * 取评分最高的.
     */
    public TResult getBestResult(List<TResult> results, Gesture gesture) {
        TResult bestTResult = null;
        // Sorts the list in place, highest score first.
        Collections.sort(results, new Comparator<TResult>() {
            // 从大到小排序
            @Override
            public int compare(TResult t1, TResult t2) {
                if (t1.score == t2.score) {
                    return 0;
                }

                return t1.score - t2.score > 0 ? -1 : 1;
            }
        });

        if(results.size()>0) {
            Log.v("yangzc", "---------------start-------------------");
            // After sorting, this is the highest score. Among results tied with it, the one whose
            // stroke count is closest to the gesture's wins. On equal gaps the earliest in sorted
            // order stays, and a gap of 100 or more is never taken. An empty list gives null.
            float minScore = results.get(0).score;
            int demensional = gesture.getDimensionalNum();
            int temp = 100;
            for (int i = 0; i < results.size(); i++) {
                Log.v("yangzc", "list: " + results.get(i).name + ", score: " + results.get(i).score
                        + ", dem: " + results.get(i).dimensional + ", gesture: " + demensional);
                TResult t = results.get(i);
                if (t.score == minScore) {
                    if (Math.abs(demensional - t.dimensional) < temp) {
                        bestTResult = results.get(i);
                        temp = Math.abs(demensional - t.dimensional);
                    }
                }
            }
            Log.v("yangzc", "---------------end-------------------");
        }
        return bestTResult;
    }

    // 不做合并，直接返回
    private List<Gesture> mergeGesture(List<Gesture> ges) {
        return  ges;
    }

    public boolean isDot(Gesture gesture) {
        List<TPoint> points=gesture.getPoints();
        // A gesture with at most DOT_POINTS_THRESHOLD (8) points counts as a dot; null points give
        // false.
        return  points != null && points.size() <= GestureUtils.DOT_POINTS_THRESHOLD;
    }
}
