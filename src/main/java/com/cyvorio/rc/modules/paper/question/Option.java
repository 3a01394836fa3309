/*
 * Paper element for an option with label, value, text, image, hint text, tip and an order number.
 */
package com.cyvorio.rc.modules.paper.question;

public class Option extends Element2 {
    public String label;
    public String value;
    public String text;
    public String image;
    public String hintText;
    public String tip;
    public int order;

    public Option(String title, int code, int weight) {
        super(title, code, weight);
    }
}
