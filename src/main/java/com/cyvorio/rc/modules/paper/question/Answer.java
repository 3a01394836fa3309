/*
 * Paper element for an answer: its text, prompt, image, explanation and whether it is correct,
 * false by default.
 */
package com.cyvorio.rc.modules.paper.question;

public class Answer extends Element2 {
    public String answerText;
    public String prompt;
    public String image;
    public String explanation;
    public boolean correct = false;

    public Answer(String title, int code, int weight) {
        super(title, code, weight);
    }
}
