/*
 * Repairs tag nesting in an HTML string. formatHtml finds the tags with a regex and pairs each
 * closing tag with the open tag on top of a stack. When an open tag is skipped, it attaches a
 * patch holding the missing closing tag. The text is then rebuilt with each patch placed before
 * its closing tag, written to a file, and returned.
 */
package com.lanvatia.cube.util;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParser {
	static final String TAG = "HtmlParser";

	public static String formatHtml(String htmlStr) {

		if (htmlStr != null) {
			// Drops anything before the first "<html" open tag, with or without attributes; if
			// there is none (or it is in capitals), indexOf returns -1 and substring throws, which
			// the caller takes as no listing.
			if (!htmlStr.startsWith("<html>"))
				htmlStr = htmlStr.substring(htmlStr.indexOf("<html"));

			// Any text from '<' to the next '>' is a tag, and every tag not starting with "</"
			// counts as an open tag, self-closing and doctype tags included.
			Pattern aPtn = Pattern.compile("<[/]?[^>]+>");
			Matcher m = aPtn.matcher(htmlStr);

			// htmlLabels keeps every tag in document order for the rebuild, while pairHtmlLabels
			// serves as a stack of still-open tags with its top at the end.
			List<HtmlLabel> htmlLabels = new ArrayList<HtmlLabel>();
			List<HtmlLabel> pairHtmlLabels = new ArrayList<HtmlLabel>();
			while (m.find()) {

				HtmlLabel htmlLabel = new HtmlLabel(m.start(), m.end(), m
						.group(), !m.group().startsWith("</"));
				htmlLabels.add(htmlLabel);
				Log.d(TAG, htmlLabel.toString());
			}

			Log.d(TAG, "配对前：" + htmlLabels.size());

			// 配对
			for (HtmlLabel curHtmlLabel : htmlLabels) {

				if (curHtmlLabel.isHead) {
					Log.e(TAG, "头标签：" + curHtmlLabel.getLabel());
					pairHtmlLabels.add(curHtmlLabel);
				} else {
					Log.e(TAG, "尾标签：" + curHtmlLabel.getLabel());

					// A closing tag with no open tag on the stack is kept as is.
					if (pairHtmlLabels.isEmpty())
						continue;
					HtmlLabel lastHtmlLabel = pairHtmlLabels.get(pairHtmlLabels
							.size() - 1);

					Log.d(TAG, "headHtmlLabel:" + lastHtmlLabel.getLabel()
							+ " footHtmlLabel:" + curHtmlLabel.getLabel());

					// The open tag's name is its first whitespace-separated token with all '<',
					// '/' and '>' removed, so "<div class=x>" gives "div"; the closing tag is only
					// stripped.
					String headLabel = lastHtmlLabel.getLabel().split("\\s+")[0]
							.replaceAll("[</>]+", "");

					String footLabel = curHtmlLabel.getLabel().replaceAll(
							"[</>]+", "");
					Log.d(TAG, "headLabel:" + headLabel + " footLabel:"
							+ footLabel);
					if (headLabel.equals(footLabel)) {
						lastHtmlLabel.setPartner(curHtmlLabel);
						pairHtmlLabels.remove(lastHtmlLabel);
						Log.d(TAG, "头尾配对成功");
					} else {
						Log.d(TAG, "头尾配对失败 "
								+ htmlStr.substring(lastHtmlLabel.from,
										curHtmlLabel.from));

						// Example: for <html><body><p>x</body></html>, </body> meets <p> on top
						// and gets the patch "</p>". <p> is popped and <body> then pairs, giving
						// <html><body><p>x</p></body></html>.
						curHtmlLabel.setHtmlPatch(new HtmlPatch(
								curHtmlLabel.from - 1, "</" + headLabel + ">"));
						pairHtmlLabels.remove(lastHtmlLabel);
						// Only one level deeper is tried. If the stack is now empty, lastHtmlLabel
						// is still the popped tag, so the second comparison fails and the closing
						// tag stays unpaired.
						if (!pairHtmlLabels.isEmpty())
							lastHtmlLabel = pairHtmlLabels.get(pairHtmlLabels
									.size() - 1);
						if (lastHtmlLabel.getLabel().split("\\s+")[0]
								.replaceAll("[</>]+", "").equals(footLabel)) {
							lastHtmlLabel.setPartner(curHtmlLabel);
							pairHtmlLabels.remove(lastHtmlLabel);
							Log.d(TAG, "二次匹配成功");
						} else
							Log.d(TAG, "二次匹配失败");
					}

					Log.i(TAG,
							"移除头标签："
									+ lastHtmlLabel.getLabel()
									+ " 下一个头标签是："
									+ (pairHtmlLabels.isEmpty() ? "无"
											: pairHtmlLabels.get(pairHtmlLabels
													.size() - 1).getLabel()));
				}
			}

			Log.d(TAG, "配对后：" + htmlLabels.size() + " 头标签剩余项："
					+ pairHtmlLabels.size());

			// These counts of unpaired open tags and patched closing tags are only logged and do
			// not change the output.
			int count1 = 0;
			int count2 = 0;
			for (HtmlLabel curHtmlLabel : htmlLabels) {
				if (curHtmlLabel.isHead) {
					if (curHtmlLabel.partner == null) {
						Log.e(TAG, "未配对头元素：" + curHtmlLabel);
						count1++;
					}
				} else {
					if (curHtmlLabel.htmlPatch != null) {
						Log.e(TAG, "带补丁尾元素：" + curHtmlLabel);
						count2++;
					}
				}
			}

			Log.d(TAG, "count1:" + count1 + " count2:" + count2);

			StringBuilder stringBuilder=new StringBuilder();
			// Each tag adds itself plus the text up to the next tag, followed by the next tag's
			// patch, so a patch lands right before its closing tag. Text after the last tag is
			// dropped, and a string with no tags yields an empty result.
			for (int i = 0; i < htmlLabels.size(); i++) {
				HtmlLabel curHtmlLabel = htmlLabels.get(i);
				HtmlLabel nextHtmlLabel = null;
				if (i != htmlLabels.size() - 1)
					nextHtmlLabel = htmlLabels.get(i + 1);
				if (nextHtmlLabel != null) {
					String raw="";
					raw=htmlStr.substring(curHtmlLabel.getFrom(), nextHtmlLabel.getFrom());
					stringBuilder.append(raw);
					Log.d(TAG, "原文：" + raw);
					if (nextHtmlLabel.getHtmlPatch() != null) {
						String patch=nextHtmlLabel.getHtmlPatch().getPatcher();
						stringBuilder.append(patch);
						Log.d(TAG, "补丁：" + patch);
					}
				} else {
					stringBuilder.append(htmlStr.substring(curHtmlLabel
							.getFrom(), curHtmlLabel.getTo()));
					Log.d(TAG, "结尾："
							+ htmlStr.substring(curHtmlLabel.getFrom(),
									curHtmlLabel.getTo()));
				}
			}
			htmlStr=stringBuilder.toString();
			// The bytes use the platform default charset, and any write failure is printed and
			// ignored, so the returned string is the same either way.
			try {
				OutputStream outStream = new FileOutputStream(
						"mnt/sdcard/html2.txt");
				outStream.write(htmlStr.getBytes());
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Null input is returned as null.
		return htmlStr;
	}

	static class HtmlPatch {
		private int position;
		private String patcher;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public String getPatcher() {
			return patcher;
		}

		public void setPatcher(String patcher) {
			this.patcher = patcher;
		}

		public HtmlPatch(int position, String patcher) {
			setPosition(position);
			setPatcher(patcher);
		}

		@Override
		public String toString() {
			return patcher + "[" + position + "]";
		}
	}

	/**
	 * One matched tag: from and to are its start and exclusive end in the trimmed string, isHead
	 * marks open tags, and setting partner on a paired open tag also sets isCouple.
	 */
	static class HtmlLabel {
		private int from;
		private int to;
		private String label;
		private boolean isHead;
		private boolean isCouple;
		private HtmlLabel partner;
		private HtmlPatch htmlPatch;

		public int getFrom() {
			return from;
		}

		public void setFrom(int from) {
			this.from = from;
		}

		public int getTo() {
			return to;
		}

		public void setTo(int to) {
			this.to = to;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public boolean isHead() {
			return isHead;
		}

		public void setHead(boolean isHead) {
			this.isHead = isHead;
		}

		public boolean isCouple() {
			return isCouple;
		}

		public void setCouple(boolean isCouple) {
			this.isCouple = isCouple;
		}

		public HtmlLabel getPartner() {
			return partner;
		}

		public void setPartner(HtmlLabel partner) {
			setCouple(partner != null);
			this.partner = partner;
		}

		public void setHtmlPatch(HtmlPatch htmlPatch) {
			this.htmlPatch = htmlPatch;
		}

		public HtmlPatch getHtmlPatch() {
			return htmlPatch;
		}

		public HtmlLabel() {
		}

		public HtmlLabel(int from, int to, String label, boolean isHead) {

			setFrom(from);
			setTo(to);
			setLabel(label);
			setHead(isHead);
		}

		@Override
		public String toString() {
			return label + "[" + from + ", " + to + "] " + isHead + " "
					+ isCouple;
		}
	}
}
