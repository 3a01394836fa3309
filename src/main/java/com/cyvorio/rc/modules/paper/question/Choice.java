/*
 * Paper element for a choice with a label, an x and y position, a hint and a score, all set by the
 * constructor along with the Element2 fields.
 */
package com.cyvorio.rc.modules.paper.question;

public class Choice extends Element2 {
    public int x;
    public int y;
    public String label;
    public String hint;
    public int score;

    public Choice(String title, int code, int weight, String label, int x, int y, String hint, int score) {
        super(title, code, weight);
        this.label = label;
        this.x = x;
        this.y = y;
        this.hint = hint;
        this.score = score;
    }
}
