/*
 * Splits a parsed lyric into pages of about a fixed number of words, and maps a playback time to a
 * line or page index. paginate walks every word of every line and opens a new page when the count
 * is reached or a paragraph line begins. A second pass then fills in each page's index, start
 * time, duration and text from its words. findLineIndex and findPageIndex both pick the first
 * entry whose end time has not yet passed.
 */
package com.cyvorio.rc.base.lyric;

import android.text.TextUtils;

import com.cyvorio.rc.base.lyric.model.Lyric;
import com.cyvorio.rc.base.lyric.model.LyricLine;
import com.cyvorio.rc.base.lyric.model.LyricWord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 歌词分页助手类
 *
 */
public class LyricHelper {

    private static String TAG = "LyricHelper";

    /**
     * Shared filler word. Paragraph pages begin with two of them, and they count toward the limit.
     * The second pass recognises them by identity and skips them.
     */
    public static LyricWord placeholder = new LyricWord();
    /**
     * A word whose text is in this set may still join a full page, so a comma or full stop is not
     * pushed to the start of the next page.
     */
    private static HashSet<String> punctuations = new HashSet<String>();

    static {
        punctuations.add("，");
        punctuations.add("。");
    }

    /**
     * 对歌词加以分段
     */
    public List<LyricPage> paginate(Lyric lyric, int wordsPerPage) {
        List<LyricPage> pages = new ArrayList<LyricPage>();
        List<LyricLine> lines = lyric.getLines();
        int count = 0;
        LyricPage page = new LyricPage();
        pages.add(page);
        for (LyricLine l : lines) {
            if (l.isParagraph()) {
                page = new LyricPage();
                page.addWord(placeholder);
                page.addWord(placeholder);
                pages.add(page);
                count = 2;
            }
            for (int i = 0; i < l.getWords().size(); i++) {
                LyricWord w = l.getWords().get(i);
                // Example with wordsPerPage 4 and words A B C D ， E: after D the count is 4, ，
                // still joins the page, and E opens a new one.
                if (count >= wordsPerPage && !punctuations.contains(w.getText())) {
                    page = new LyricPage();
                    pages.add(page);
                    count = 0;
                }

                page.addWord(w);
                // Words with empty text stay on the page but do not count toward the limit.
                if (!TextUtils.isEmpty(w.getText())) {
                    count++;
                }
            }
        }
        // The first page has no word list when, for example, the first line is a paragraph or no
        // line has words, so it is dropped. An empty line list therefore gives an empty result.
        if (pages.get(0).getWords() == null) {
            pages.remove(0);
        }
        // 统计每页的序号、起始时间、时长和文本

        for (int index = 0; index < pages.size(); index++) {
            LyricPage lyricPage = pages.get(index);
            List<LyricWord> words = lyricPage.getWords();
            StringBuffer pageText = new StringBuffer();
            int duration = 0;
            long startTime = 0;
            boolean hasSetStartTime = false;
            for (int i = 0; i < words.size(); i++) {
                LyricWord word = words.get(i);
                if (word == placeholder) {
                    continue;
                }
                // A page holding only placeholders keeps start time 0.
                if (!hasSetStartTime) {
                    startTime = word.getStartTime();
                    hasSetStartTime = true;
                }

                pageText.append(word.getText());
                duration += word.getDuration();
            }
            lyricPage.setIndex2(index);
            lyricPage.setStartTime(startTime);
            lyricPage.setDuration(duration);
            lyricPage.setText(pageText.toString());
        }

        return pages;
    }

    /**
     * 根据进度定位行标号
     */
    public int findLineIndex(Lyric lyric, long timestamp) {
        int ret = -1;
        if (lyric == null || lyric.getLines() == null
                || lyric.getLines().size() == 0) {
            return ret;
        }
        List<LyricLine> lines = lyric.getLines();
        if (timestamp < 0) {
            ret = lines.size() - 1;
            return ret;
        }
        int size = lines.size();
        for (int i = 0; i < size; i++) {
            LyricLine line = lines.get(i);
            // Example: lines at 0 for 1000 ms and at 1000 for 1500 ms. Timestamp 1000 gives 0,
            // 1200 gives 1, and 3000 passes every line and gives the last index, 1.
            if (line.getStartTime() + line.getDuration() >= timestamp) {
                ret = i;
                break;
            }
        }
        if (ret != -1) {
            return ret;
        }
        return lines.size() - 1;
    }

    /**
     * 根据时间戳， 寻找对应页
     */
    public int findPageIndex(long timestamp, List<LyricPage> pages) {
        int ret = -1;
        // There is no empty check here, so an empty list gives size minus one, which is -1.
        if (timestamp < 0) {
            ret = pages.size() - 1;
            return ret;
        }
        int size = pages.size();
        for (int i = 0; i < size; i++) {
            LyricPage page = pages.get(i);
            if (page.getStartTime() + page.getDuration() >= timestamp) {
                ret = i;
                break;
            }
        }
        if (ret != -1) {
            return ret;
        }
        return pages.size() - 1;
    }

    public static class LyricPage extends LyricLine {
        private int index2 = 0;

        public void setIndex2(int index2) {
            this.index2 = index2;
        }

        public void addWord(LyricWord word) {
            if (this.words == null) {
                this.words = new ArrayList<LyricWord>();
            }
            this.words.add(word);
        }

    }

}
