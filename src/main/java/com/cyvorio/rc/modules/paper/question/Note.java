/*
 * Paper element that carries a plain body of text.
 */
package com.cyvorio.rc.modules.paper.question;

public class Note extends Element2 {
    public String body;

    public Note(String title, int code, int weight) {
        super(title, code, weight);
    }
}
