/*
 * Parses LRC-style text in stages. A regex collects each run of time tags with the text up to the
 * next tag, and each tag becomes its own raw line. The raw lines are sorted by time, adjacent
 * repeats are merged, and each line ends at the next line's tag. buildLine turns a raw line into a
 * LyricLine with millisecond timing, and splitWords breaks its text into words at (!...!)
 * annotations, punctuation and digit runs.
 */
package com.cyvorio.rc.base.lyric.parser;

import android.text.TextUtils;

import com.cyvorio.rc.base.lyric.model.Lyric;
import com.cyvorio.rc.base.lyric.model.LyricLine;
import com.cyvorio.rc.base.lyric.model.LyricWord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LRC格式的歌词文件解析实现
 *
 */
class LyricParserImpl implements LyricParser {

    // 歌词整体时间偏移量
    private int offset = 0;

    @Override
    public LyricHeader createHeader(String lyricContent) {
        return new LyricHeader();
    }

    @Override
    public Lyric parse(LyricHeader header, String lyricContent) {
        Lyric lyric = new Lyric();
        // 在歌词末尾补一个结束时间标签
        String content = lyricContent + "[99:99.99]";
        // 时间标签
        final String timeStampPattern = "\\[[0-9|\\:|\\.|\\-]*?\\]";
        // 一个或多个时间标签，后接文本，直到下一个时间标签
        String regex = "((" + timeStampPattern + ")+)([\\w\\W]*?)(?=(" + timeStampPattern + "))";
        // Group 1 holds one or more tags, group 3 the text lazily up to the next tag, and group 4
        // that next tag, which the lookahead leaves unconsumed so it starts the next match.
        // Example: "[00:01.00][00:30.00]Hello[00:05.00]World" plus the appended end tag gives two
        // matches; the first has two start tags and the text Hello. The appended tag is what
        // closes the last real line.
        Matcher m = Pattern.compile(regex).matcher(content);
        // 每一句
        List<RawLine> rawLines = new ArrayList<RawLine>();
        while (m.find()) {
            String timeTags = m.group(1);// 起始时间标签
            String text = m.group(3);// 单句
            String endTag = m.group(4);// 末尾
            List<String> tags = extractTimeTags(timeTags);
            // A line with several tags is repeated once per tag, so the sorted list holds it at
            // each of its times.
            for (String tag : tags) {
                RawLine line = new RawLine();
                line.timeTag = tag;
                line.text = text;
                line.endTag = endTag;
                // 跳过offset: 片段
                if (!text.contains("[offset:")) {
                    // The [p] mark is removed from the text and makes the line a paragraph start.
                    if (text.contains("[p]")) {
                        line.paragraph = true;
                        line.text = text.replace("[p]", "");
                    } else {
                        line.paragraph = false;
                    }
                    rawLines.add(line);
                }
            }
        }
        Collections.sort(rawLines, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                RawLine e1 = (RawLine) o1;
                RawLine e2 = (RawLine) o2;
                // Collections.sort is stable, so lines with equal times keep their order of
                // appearance.
                return (int) (LyricParserImpl.this.parseTimestamp(e1.timeTag) - LyricParserImpl.this
                        .parseTimestamp(e2.timeTag));
            }
        });

        List<RawLine> sentences = new LyricParser.SentenceList();
        // 逐句加入，相邻的重复句子会被合并
        for (int i = 0; i < rawLines.size(); i++) {
            sentences.add(rawLines.get(i));
        }
        List<LyricLine> lines = new ArrayList<LyricLine>();
        for (int i = 0; i < sentences.size(); i++) {
            RawLine line = sentences.get(i);
            if (i < sentences.size() - 1) {
                // The last line gets the end marker, which buildLine turns into a fixed 9999 ms
                // duration.
                line.endTag = sentences.get(i + 1).timeTag;
            } else {
                line.endTag = "[99:99.99]";
            }
            lines.add(buildLine(i, line));
        }
        int selected = 0;
        int size = lines.size();
        if (size > 0) {
            LyricLine lastLine = lines.get(size - 1);
            long t = lastLine.getStartTime();
            // Example: a last line starting at 60000 with duration 9999 makes selected 69999.
            selected = (int) (t + lastLine.getDuration());
        }
        lyric.setLines(lines);
        lyric.setSelected(selected);
        return lyric;
    }

    // 提取一句开头的所有时间标签
    private List<String> extractTimeTags(String tag) {
        final String timeStampPattern = "\\[[0-9|\\:|\\.|\\-]*?\\]";
        Matcher m = Pattern.compile(timeStampPattern).matcher(tag);
        List<String> tags = new ArrayList<String>();
        while (m.find()) {
            tags.add(m.group());
        }
        return tags;
    }

    // 一句一句处理
    private LyricLine buildLine(int index, RawLine line) {
        String lyricText = line.text.trim();
        if (TextUtils.isEmpty(lyricText)) {
            lyricText = "";
        }
        LyricLine lyricLine = new LyricLine();
        lyricLine.setIndex(index);
        long startTime = parseTimestamp(line.timeTag);
        long endTime;
        if ("[99:99.99]".equals(line.endTag)) {
            endTime = startTime + 9999;
        } else {
            endTime = parseTimestamp(line.endTag);
        }
        // The offset shifts line and word start times but not the duration, which comes from the
        // raw tags.
        lyricLine.setStartTime(startTime + offset);
        // 这个句子的持续时间
        lyricLine.setDuration((int) (endTime - startTime));
        // 整行文本去掉(!...!)分词标注，分词时仍使用带标注的原文
        lyricLine.setText(lyricText.replaceAll("\\(!.*?!\\)", ""));
        List<LyricWord> words = splitWords(lyricText, index, startTime + offset, lyricLine.getDuration());
        lyricLine.setWords(words);
        lyricLine.setParagraph(line.paragraph);
        return lyricLine;
    }

    // 按(!...!)标注、标点和数字把一句拆分成词，
    // 带标注的词平分整句的时长
    private List<LyricWord> splitWords(String lyricText, int index, long start, long t) {
        // Group 1 is the text before an annotation and group 3 the annotation inside (!...!). The
        // lazy match makes each annotation close the text just before it.
        Pattern p2 = Pattern.compile("([\\w\\W]*?)(\\(!(.*?)!\\))");
        HashSet<String> punctuatin = new HashSet<String>();
        punctuatin.add(",");
        punctuatin.add("，");
        punctuatin.add("、");
        punctuatin.add("。");
        punctuatin.add(":");
        punctuatin.add("：");
        punctuatin.add("？");
        punctuatin.add("：");
        punctuatin.add(";");
        punctuatin.add("'");
        punctuatin.add("‘");
        punctuatin.add("’");
        punctuatin.add("\"");
        punctuatin.add("“");
        punctuatin.add("”");
        punctuatin.add("！");
        punctuatin.add("（");
        punctuatin.add("）");
        punctuatin.add("《");
        punctuatin.add("》");
        punctuatin.add("【");
        punctuatin.add("】");
        punctuatin.add("——");
        punctuatin.add("……");
        // An empty (!!) after each mark ends the current word there, so "天气，很好" splits into "天气，"
        // and "很好". The final (!!) turns trailing text into a word as well.
        for (String p : punctuatin) {
            lyricText = lyricText.replaceAll(p, p + "(!!)");
        }
        lyricText += "(!!)";
        // 将数位与数字单独提取
        Matcher number = Pattern.compile("[0-9]+").matcher(lyricText);
        // Each digit run is closed the same way, so "第1次" becomes "第1(!!)次(!!)" and splits into
        // "第1" and "次".
        while (number.find()) {
            String g = number.group();
            lyricText = lyricText.replaceAll(g, g + "(!!)");
        }
        Matcher m = p2.matcher(lyricText);
        // 词列表
        List<LyricWord> words = new ArrayList<LyricWord>();
        int i = 0;
        int nWithAnno = 0;
        while (m.find()) {
            String text = m.group(1);
            String anno = m.group(3);
            // Empty pieces, such as those between two adjacent markers, produce no word, so the
            // index counts only real words.
            if (!TextUtils.isEmpty(text)) {
                LyricWord w = new LyricWord();
                w.setIndex(i++);
                // 权重记录所在句的序号
                w.setWeight(index);
                w.setAnnotation(anno);
                if (!TextUtils.isEmpty(anno)) {
                    nWithAnno++;
                }
                w.setText(text);
                words.add(w);
            }
        }
        // 按带标注的词数平分整句时长，依次分配给每个词
        if (nWithAnno > 0) {
            for (int j = 0; j < words.size(); j++) {
                LyricWord word = words.get(j);
                int d = (int) (t / nWithAnno);
                word.setStartTime(start);
                word.setDuration(d);
                start += d;
            }
        }
        return words;
    }

    /**
     * "[01:02.30]" gives 62000 + 300 = 62300; the part after the dot is read as a fraction of a second.
     */
    private long parseTimestamp(String timestamp) {
        // 输入是：[11:42.39] 或者 [00:33.-39]
        String t = timestamp.replace("[", "")
                .replace("]", "");
        // Example: "[00:33.-39]" gives minute 0, fraction -39 scaled to -390 and second 33, so
        // 33000 - 390 = 32610.
        int minute = 0;
        int second = 0;
        int millis = 0;
        // If a number fails to parse, the parts read before it are kept and the rest stay 0, so a
        // malformed tag never throws. A tag with no colon gives 0.
        try {
            int index = t.indexOf(":");
            if (index != -1) {
                minute = Integer.parseInt(t.substring(0, index));
                int index2 = t.indexOf(".");
                if (index2 != -1) {
                    String frac = t.substring(index2 + 1);
                    millis = Integer.parseInt(frac);
                    int digits = frac.replace("-", "").length();
                    // One or two fraction digits are tenths or hundredths. Three or more are used
                    // as milliseconds unchanged, so .5 gives 500 and .123 gives 123.
                    if (digits == 1) {
                        millis *= 100;
                    } else if (digits == 2) {
                        millis *= 10;
                    }
                    second = Integer.parseInt(t.substring(1 + index, index2));
                } else {
                    second = Integer.parseInt(t.substring(index + 1));
                }
            }
        } catch (NumberFormatException e) {
        }
        return 1000 * (minute * 60 + second) + millis;
    }

}
