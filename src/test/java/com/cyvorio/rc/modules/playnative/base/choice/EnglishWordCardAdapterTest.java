/*
 * Builds one page of EnglishWordCardAdapter from a parsed WordList and checks the views it fills.
 * The word's content is a JSON object stored as a string under "content". It has an audio URL, one
 * detail entry and no picture. So the page should show the sound button, hide the picture area and
 * add one example row for the detail.
 */
package com.cyvorio.rc.modules.playnative.base.choice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.WordList;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A homework word card: the word, its sound button, its picture and its example sentences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EnglishWordCardAdapterTest {

    @Test public void aCardShowsTheWordAndItsExamplesAndHidesAMissingPicture() throws Exception {
        // The single detail entry holds the word class, the Chinese word and both sentences, under
        // the keys that the adapter reads as they stand.
        JSONObject content = new JSONObject()
                .put("audio", "http://127.0.0.1/cat.mp3")
                .put("detail", new JSONArray()
                        .put(new JSONObject().put("wordProperty", "n.").put("chineseWord", "猫")
                                .put("englishSentence", "I have a cat.").put("chinseSentence", "我有一只猫。")));
        WordList words = new WordList();
        // parse reads the list under "data"; content goes in as a string, so the nested JSON is
        // parsed from that string when the card is built.
        words.parse(new JSONObject().put("data", new JSONArray()
                .put(new JSONObject().put("word", "cat").put("content", content.toString()))));

        // A real activity from Robolectric supplies the context that the adapter inflates its
        // pages with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnglishWordCardAdapter adapter = new EnglishWordCardAdapter(activity, words);
        // instantiateItem gets a new FrameLayout as the pager container and returns the view of
        // page 0.
        View page = (View) adapter.instantiateItem(new FrameLayout(activity), 0);

        assertEquals("cat", ((TextView) page.findViewById(R.id.tv_word)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_play_voice).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_picture).getVisibility());
        LinearLayout examples = page.findViewById(R.id.ll_word_example_container);
        // One detail entry gives exactly one example row in the container.
        assertEquals(1, examples.getChildCount());
        View example = examples.getChildAt(0);
        // The word line joins the word class and the Chinese word with nothing between them: "n."
        // and "猫" give "n.猫".
        assertEquals("n.猫", ((TextView) example.findViewById(R.id.tv_chinese_word)).getText().toString());
        assertEquals("我有一只猫。", ((TextView) example.findViewById(R.id.tv_chinese_sentence)).getText().toString());
    }
}
