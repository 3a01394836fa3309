/*
 * Recolors a question's laid-out text from a string of per-character score notes. colorize gathers
 * the page's ColoredTextBlocks, resets each one to the default color, and joins their word text
 * into one string. It then finds where the answer text starts in that string. When showError is
 * set, it paints the blocks from that point on, skipping blocks that hold only punctuation, with
 * one note character per block. findBlockAt turns a character offset into the block that covers
 * it, and colorOf turns a note into a color.
 */
package com.cyvorio.rc.commons.player.color;

import android.graphics.Color;
import android.text.TextUtils;

import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.PageBlock;
import com.solsabex.coretext.blocks.TextBlock;
import com.cyvorio.base.coretext.QuestionTextView;

import java.util.ArrayList;
import java.util.List;

public class TextColorHelper {

    public static void colorize(QuestionTextView textView, String optionStr, boolean showError, String colorNote) {
        if (textView == null || textView.getPageBlock() == null) {
            return;
        }
        // This returns before any reset, so an empty note leaves the earlier colors on screen.
        if (optionStr == null || TextUtils.isEmpty(colorNote)) {
            return;
        }
        PageBlock pageBlock = textView.getPageBlock();
        List<Block> mBlocks = pageBlock.getBlocks();
        StringBuffer buffer = new StringBuffer();
        List<ColoredTextBlock> lst = new ArrayList<ColoredTextBlock>();
        if(mBlocks != null){
            for(int i=0;i<mBlocks.size();i++){
                Block b = mBlocks.get(i);
                if ((b instanceof ColoredTextBlock)) {
                    ColoredTextBlock bb = (ColoredTextBlock) b;
                    if (bb.getWord() != null && bb.getWord().text != null) {
                        buffer.append(bb.getWord().text);
                    }
                    // Every block is reset first, so colors from an earlier call are cleared even
                    // when showError is false.
                    bb.resetColor();
                    lst.add(bb);
                }
            }
        }
        String s = buffer.toString();
        // Line breaks are removed from the option before the search. For blocks "你","好","吗" and
        // option "好吗", s is "你好吗" and pos is 1. In findBlockAt, checkPos goes 1, 0, -1, so it
        // returns "好".
        int pos = s.indexOf(optionStr.replaceAll("\n", "").replaceAll("\r", ""));

        ColoredTextBlock startBlock = findBlockAt(pos, lst);
        // If findBlockAt returns null, indexOf gives -1 and the list is taken from the start.
        int startIndex = Math.max(0, lst.indexOf(startBlock));
        // The subList is a view of lst, starting at the block where the answer begins.
        List<ColoredTextBlock> tlst = lst.subList(startIndex, lst.size());

        if (showError) {
            List<ColoredTextBlock> templst = new ArrayList<ColoredTextBlock>();

            //去掉标点符号
            for (int i = 0; i < tlst.size(); i++) {
                ColoredTextBlock coloredTextBlock = tlst.get(i);
                TextBlock.Word word = coloredTextBlock.getWord();
                if (word == null || word.text == null) {
                    continue;
                }

                String text = word.text;
                // A block is skipped when its text is empty after trimming and removing
                // punctuation, so the notes line up only with spoken characters.
                if (!TextUtils.isEmpty(text.trim().replaceAll("\\p{P}", ""))) {
                    templst.add(tlst.get(i));
                }
            }
            char[] colorNotes = colorNote.toCharArray();
            // Note i goes to the block that covers offset i in templst. A block holding "ab"
            // receives notes 0 and 1, and the later note wins. Notes past the end of the text find
            // no block and are ignored.
            for (int i = 0; i < colorNotes.length; i++) {
                String noteStr = String.valueOf(colorNotes[i]);
                int color = colorOf(noteStr);
                ColoredTextBlock coloredTextBlock = findBlockAt(i, templst);
                if (coloredTextBlock != null) {
                    coloredTextBlock.setColor(color);
                }
            }
        }

        pageBlock.postInvalidate();
    }

    /**
     * Subtracts each block's text length from pos until the result goes negative. A pos of -1
     * therefore returns the first block that has text.
     */
    private static ColoredTextBlock findBlockAt(int pos, List<ColoredTextBlock> lst) {
        int checkPos = pos;
        for (int i = 0; i < lst.size(); i++) {
            ColoredTextBlock coloredTextBlock = lst.get(i);
            if(coloredTextBlock.getWord()==null || coloredTextBlock.getWord().text==null){
                continue;
            }
            checkPos -= (coloredTextBlock.getWord()).text.length();
            if (checkPos < 0) {
                return coloredTextBlock;
            }
        }
        return null;
    }


    /**
     * "0" gives the same dark gray as the block default and "1" gives blue. Any other note,
     * including null, gives red.
     */
    public static int colorOf(String colorNote) {
        if(TextUtils.equals(colorNote, "0")) {
            return Color.parseColor("#262626");
        } else if (TextUtils.equals(colorNote, "1")) {
            return Color.parseColor("#00B0FF");
        } else {
            return Color.parseColor("#FD5464");
        }

    }

}
