/*
 * Exercises QuestionTextView, which turns question text with #{json}# markers into laid-out blocks
 * such as blanks, paragraphs and worked equations. show() builds an editable page at a given
 * width, then measures with an unspecified height so the view's height comes from its content.
 * setUp records each focus and click report of the listener as a short string in events. The tests
 * cover focusing and filling blanks by tab id, taps, line wrapping, paragraph style, the per-row
 * builder cache, page scale, equation steps and QuestionTextUtils.fillAnswer.
 */
package com.cyvorio.base.coretext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solsabex.coretext.CYPageView;
import com.solsabex.coretext.TextBuilder;
import com.solsabex.coretext.blocks.Block;
import com.solsabex.coretext.blocks.EditableSpan;
import com.solsabex.coretext.event.FocusEventListener;
import com.solsabex.coretext.model.TextSpanInfo;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class QuestionTextViewTest {

    /**
     * A blank marker is a JSON object between two # signs; its id becomes the blank's tab id.
     */
    private static final String BLANK_1 = "#{\"type\":\"blank\",\"id\":1,\"class\":\"fillin\"}#";
    private static final String BLANK_2 = "#{\"type\":\"blank\",\"id\":2,\"class\":\"fillin\"}#";

    private QuestionTextView view;
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        view = new QuestionTextView(RuntimeEnvironment.getApplication());
        view.setFocusEventListener(new FocusEventListener() {
            @Override
            public void onFocusChange(boolean hasFocus, int tabId) {
                events.add((hasFocus ? "gain " : "lose ") + tabId);
            }

            @Override
            public void onClick(int tabId) {
                events.add("click " + tabId);
            }
        });
    }

    private void show(String text, int width) {
        view.getBuilder(text).setPageWidth(width).setEditable(true).build();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** A question's blanks are found by their ids, and the pupil's keys fill the focused one. */
    @Test
    public void blanksAreFocusedAndFilled() {
        show("1+1=" + BLANK_1 + " 2+2=" + BLANK_2, 1000);
        List<EditableSpan> blanks = view.getEditableList();
        assertEquals(2, blanks.size());
        assertEquals(1, blanks.get(0).getTabId());
        assertEquals(2, blanks.get(1).getTabId());

        view.setFocus(1);
        // FOCUS_TAB_ID is read from the class after setFocus, so the text goes to whichever blank
        // was focused last.
        view.setEditableText(CYPageView.FOCUS_TAB_ID, "2");
        view.setFocus(2);
        view.setEditableText(CYPageView.FOCUS_TAB_ID, "4");

        assertEquals("2", view.findEditableByTabId(1).getText());
        assertEquals("4", view.getPageBlock().getTextEnv().getEditableValue(2).getText());
        assertTrue(view.findEditableByTabId(2).hasFocus());
        // setFocus(1) reports gain 1; setFocus(2) reports lose 1 and then gain 2; setting text
        // reports nothing.
        assertEquals("[gain 1, lose 1, gain 2]", events.toString());
    }

    /** A tap on a blank focuses it and is reported; a tap on the text is not. */
    @Test
    public void tapOnBlankFocusesIt() {
        show("abc " + BLANK_1, 1000);
        Rect blank = view.findEditableByTabId(1).getBlockRect();
        tap(blank.exactCenterX(), blank.exactCenterY());
        // x = 1 at the blank's height lands on the leading text, so this tap must add no event and
        // leave blank 1 focused.
        tap(1, blank.exactCenterY());
        assertEquals("[gain 1, click 1]", events.toString());
        assertEquals(1, CYPageView.FOCUS_TAB_ID);
    }

    private void tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap without movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Words wrap at the page width; a blank that has its line to itself is told so. */
    @Test
    public void linesWrapAndLoneBlocksAreMonopoly() {
        String text = "one two three four five six seven eight nine ten\n" + BLANK_1;
        // The page is first laid out wide enough for one line, so rightEdge gives the text's
        // natural width; half of it, e.g. 600 to 300, must then wrap.
        show(text, 100000);
        int width = rightEdge(view.getPageBlock().getBlocks()) / 2;
        show(text, width);
        List<Block> blocks = view.getPageBlock().getBlocks();
        assertTrue("text stays inside the page", rightEdge(blocks) <= width);
        EditableSpan blank = view.findEditableByTabId(1);
        int textLines = 0;
        int lastY = -1;
        // Counts text lines as the distinct rising y values in block order, leaving lastY at the
        // last text line's top.
        for (Block block : blocks) {
            if (block != blank && block.getY() > lastY) {
                textLines++;
                lastY = block.getY();
            }
        }
        assertTrue("text wraps", textLines >= 2);
        assertTrue(blank.getY() > lastY);
        assertEquals(Block.AlignStyle.Style_MONOPOLY, blank.getAlignStyle());
        assertEquals(Block.AlignStyle.Style_NORMAL, blocks.get(0).getAlignStyle());
        // With an unspecified height spec, the view takes the page block's height.
        assertEquals(view.getPageBlock().getHeight(), view.getMeasuredHeight());
    }

    /**
     * Gives the right edge of the text only: blanks are skipped, and an empty list gives 0.
     */
    private static int rightEdge(List<Block> blocks) {
        int right = 0;
        for (Block block : blocks) {
            if (!(block instanceof EditableSpan)) {
                right = Math.max(right, block.getX() + block.getWidth());
            }
        }
        return right;
    }

    /** A centred paragraph centres its lines, and its margin comes below it. */
    @Test
    public void paragraphStyleAppliesUntilItsEnd() {
        // The paragraph markers wrap the blank in a centred math_text style with a margin of 10,
        // and the x after para_end falls outside it.
        String para = "#{\"type\":\"para_begin\",\"style\":\"math_text\",\"align\":\"center\",\"margin\":10}#"
                + BLANK_1 + "#{\"type\":\"para_end\"}#";
        show(para + "x", 1000);
        EditableSpan blank = view.findEditableByTabId(1);
        // Centring in a 1000-wide page puts a blank 200 wide at x 400, by integer division.
        assertEquals((1000 - blank.getWidth()) / 2, blank.getX());
        Block after = view.getPageBlock().getBlocks().get(1);
        assertEquals(0, after.getX());
        // The next block starts at least the margin of 10 below the blank's bottom.
        assertTrue(after.getY() >= blank.getY() + blank.getHeight() + 10);
    }

    /** Rows of a list get back the builder, and so the answers, they had for the same text. */
    @Test
    public void cachedBuildersKeepTheirAnswers() {
        View row = new View(RuntimeEnvironment.getApplication());
        // Builders are cached by row view, key and text; an answer set on one is expected back
        // when the same row asks for the same text.
        TextBuilder first = view.getBuilder(row, "q1", BLANK_1);
        first.setSpanInfo(1, new TextSpanInfo(1, "7"));
        assertSame(first, view.getBuilder(row, "q1", BLANK_1));
        assertNotSame(first, view.getBuilder(row, "q1", BLANK_2));
        view.resetCache(row, "q1");
        // After resetCache the row gets a builder that holds no answer for blank 1.
        assertNull(view.getBuilder(row, "q1", BLANK_2).getEditableValue(1));
    }

    /** A page given a scale is shown, and measured, at that scale. */
    @Test
    public void pageScaleShrinksThePage() {
        show("one two three\n" + BLANK_1, 1000);
        int full = view.getMeasuredHeight();
        // The attribute under Integer.MAX_VALUE, given "0.5f", is the page scale this test applies
        // before rebuilding.
        view.getBuilder().setBlockAttribute(Integer.MAX_VALUE, "0.5f").build();
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The measured height is the full height halved and rounded up, e.g. 201 to 101.
        assertEquals((int) Math.ceil(full * 0.5), view.getMeasuredHeight());
    }

    /** A worked equation shows its formula and a line for each step the page is given. */
    @Test
    public void workedEquationShowsItsSteps() {
        String equation = "#{\"type\":\"delivery_equation\",\"content\":\"12+3*5\"}#";
        TextBuilder builder = view.getBuilder(equation).setPageWidth(1000);
        builder.build();
        int formulaOnly = view.getPageBlock().getBlocks().get(0).getHeight();
        builder.setBlockAttribute(BaseBlockFactory.EquationBlock.STEPS, "=12+15=27");
        // Steps and colours are each two values led by =, here 12+15 and 27, so the block holds
        // the formula plus two step lines: three times its formula-only height.
        builder.setBlockAttribute(BaseBlockFactory.EquationBlock.COLORS, "=#44cdfc=#ff6666");
        builder.build();
        assertEquals(3 * formulaOnly, view.getPageBlock().getBlocks().get(0).getHeight());
    }

    /** An answer takes the place of its own blank only. */
    @Test
    public void fillAnswerReplacesTheBlankWithThatId() {
        // Only the marker with id 1 is replaced by 2; the id 2 marker is kept as it was.
        assertEquals("1+1=2 and " + BLANK_2,
                QuestionTextUtils.fillAnswer("1+1=" + BLANK_1 + " and " + BLANK_2, "1", "2"));
    }
}
