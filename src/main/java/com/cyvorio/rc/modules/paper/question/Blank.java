/*
 * Paper element for a fill-in blank with its expected answer, given answer and prompt.
 */
package com.cyvorio.rc.modules.paper.question;

public class Blank extends Element2 {
    public String expected;
    public String answer;
    public String prompt;

    public Blank(String title, int code, int weight) {
        super(title, code, weight);
    }
}
