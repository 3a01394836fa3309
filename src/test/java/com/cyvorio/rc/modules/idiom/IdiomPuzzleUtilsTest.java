/*
 * Calls the static helpers of IdiomPuzzleUtils on PhraseUserInfo objects built by level().
 * buildPuzzleCells turns the candidate string into cells that point at places in the idiom.
 * matchCount and isAnswerEqual compare a guess with the idiom. getItemScore reads a tool's price
 * by its index in userProps.
 */
package com.cyvorio.rc.modules.idiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.base.bean.Phrase;
import com.cyvorio.rc.base.bean.PhraseLevel;
import com.cyvorio.rc.base.bean.PhraseUserInfo;
import com.cyvorio.rc.base.bean.CharCell;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The idiom guess: the 24 candidate characters, how a guess matches, and the price of a tool. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class IdiomPuzzleUtilsTest {

    /**
     * Only the idiom and the candidate string are set; every other field keeps its default.
     */
    private static PhraseUserInfo level(String name, String guessWords) {
        PhraseUserInfo info = new PhraseUserInfo();
        info.phraseInfo = new Phrase();
        info.phraseInfo.name = name;
        info.phraseInfo.guessWords = guessWords;
        return info;
    }

    @Test public void candidatesPointAtTheNextUnusedPlaceOfTheirCharacter() {
        // The candidate string has 24 characters. The 一 at index 0 gets place 0, the 二 at 1 gets
        // -1, the 一 at 2 gets place 2, and the 心 at 5 gets place 1 with endIndex 5. A candidate
        // string of only four characters yields null.
        List<CharCell> cells = IdiomPuzzleUtils.buildPuzzleCells(level("一心一意", "一二一三一心意四五六七八九十甲乙丙丁戊己庚辛壬癸"));
        assertEquals(24, cells.size());
        assertEquals(0, cells.get(0).startIndex);
        assertEquals(-1, cells.get(1).startIndex);
        assertEquals(2, cells.get(2).startIndex);
        assertEquals(-1, cells.get(4).startIndex); // a third 一 has no place left
        assertEquals(1, cells.get(5).startIndex);
        assertEquals(5, cells.get(5).endIndex);
        assertNull(IdiomPuzzleUtils.buildPuzzleCells(level("一心一意", "一心一意")));
    }

    @Test public void aGuessMatchesPlaceByPlaceAndOnlyAtTheSameLength() {
        PhraseUserInfo info = level("一心一意", "");
        // "一心二意" agrees with "一心一意" in three of four places, giving 3. A guess of a different
        // length gives -1, and an empty guess is never equal.
        assertEquals(3, IdiomPuzzleUtils.matchCount(info, "一心二意"));
        assertEquals(-1, IdiomPuzzleUtils.matchCount(info, "一心"));
        assertTrue(IdiomPuzzleUtils.isAnswerEqual(info, "一心一意"));
        assertFalse(IdiomPuzzleUtils.isAnswerEqual(info, ""));
    }

    @Test public void aToolCostsThePriceOfItsPlaceAndNothingBeyondTheList() {
        PhraseUserInfo info = level("一心一意", "");
        info.userProps = new ArrayList<PhraseLevel.UserProp>();
        // This first tool keeps its default cost and is expected to be priced at 10. Index 2 lies
        // past the two tools and is priced at 0.
        info.userProps.add(new PhraseLevel.UserProp());
        PhraseLevel.UserProp second = new PhraseLevel.UserProp();
        second.cost = 30;
        info.userProps.add(second);
        assertEquals(10, IdiomPuzzleUtils.getItemScore(info, 0));
        assertEquals(30, IdiomPuzzleUtils.getItemScore(info, 1));
        assertEquals(0, IdiomPuzzleUtils.getItemScore(info, 2));
    }
}
