/*
 * Collects text segments in order, each with its own pixel size and color, and applyTo joins them
 * into one styled string on a TextView. Spans are placed by a running character offset, so each
 * segment's range starts where the previous one ends. A segment with a listener also gets a
 * clickable span, and the link movement method is installed so those spans receive taps.
 */
package com.cyvorio.rc.widgets;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 一个通过添加文字,生成可点击TextView的帮助类
 */
public class LinkTextBuilder {

    private List<TextSegment> segments;

    public LinkTextBuilder() {
        // Insertion order decides where each segment lands in the joined text.
        segments = new LinkedList<>();
    }

    /**
     * 按顺序添加一个文字段
     *
     * @param text  文字内容
     * @param color 文字颜色
     * @return 本实例
     */
    public LinkTextBuilder append(String text, int textSize, int color) {
        // Null text is skipped and adds no segment, so later offsets are unaffected.
        if (text != null) {
            TextSegment segment = new TextSegment();
            segment.text = text;
            segment.textSize = textSize;
            segment.color = color;
            segments.add(segment);
        }
        return this;
    }

    /**
     * 将本实例所有文字应用于一个TextView
     */
    public void applyTo(TextView textView) {
        // 拼出全部文字内容
        StringBuilder text = new StringBuilder();
        for (TextSegment s : segments) {
            text.append(s.text);
        }

        // 创建字符串底板，并为该字符串底板添加样式
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

        // Worked example: segments "ab" then "cde" get spans over 0 to 2 and 2 to 5 of "abcde".
        int start = 0;
        for (TextSegment s : segments) {
            // 处理点击事件
            if (s.listener != null) {
                spannableStringBuilder.setSpan(new ClickSpan(s.listener), start, start + s.text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            // 处理常规样式
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(s.color);
            spannableStringBuilder.setSpan(colorSpan, start, start + s.text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // The single-argument AbsoluteSizeSpan treats the size as pixels.
            AbsoluteSizeSpan ab = new AbsoluteSizeSpan(s.textSize);
            spannableStringBuilder.setSpan(ab, start, start + s.text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // The offset must advance after the spans are set, otherwise the next segment's spans
            // would start at this segment's start.
            start += s.text.length();
        }

        // 应用默认的点击响应方法,并将该段内容显示到TextView
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

    // 表示一个一个的文字段
    private class TextSegment {

        public String text;
        public int textSize;
        public int color;
        public View.OnClickListener listener;
    }

    /**
     * 处理点击事件
     */
    private static class ClickSpan extends ClickableSpan {

        private View.OnClickListener listener;

        public ClickSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // 不使用默认的链接样式
        }
    }
}
