/*
 * Feeds SchoolIndexList.parse a success reply with two schools and checks the models in list
 * order. The id comes from schoolID, a letter as first letter is turned to upper case, and a digit
 * as first letter is filed under "#".
 */
package com.cyvorio.rc.base;

import static org.junit.Assert.assertEquals;

import com.cyvorio.rc.base.bean.PinyinIndexModel;
import com.cyvorio.rc.base.bean.SchoolIndexList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Schools are grouped under the capital of their first letter, the rest under "#". */
@RunWith(RobolectricTestRunner.class)
public class SchoolIndexListTest {

    @Test
    public void schoolsAreFiledUnderTheirLetter() throws Exception {
        SchoolIndexList list = new SchoolIndexList();
        // The second school's firstLetter is a digit, the case that has to fall under "#" instead
        // of a letter.
        list.parse(new JSONObject("{\"code\":\"success\",\"list\":["
                + "{\"schoolID\":\"1\",\"schoolName\":\"Beijing No.1\",\"pinyin\":\"beijing\",\"firstLetter\":\"b\"},"
                + "{\"schoolID\":\"2\",\"schoolName\":\"2nd School\",\"pinyin\":\"2\",\"firstLetter\":\"2\"}]}"));
        PinyinIndexModel first = list.schools.get(0);
        assertEquals("1", first.getId());
        assertEquals("B", first.getFirstLetter());
        assertEquals("#", list.schools.get(1).getFirstLetter());
    }
}
