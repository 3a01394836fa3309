/*
 * Question node of the paper: adds numbering, type, stem, difficulty, points and analysis to
 * Element2, and holds lists of options, blanks, scores and sub-questions, the last making
 * questions a tree. Each add method creates its list on first use, so each getter returns null
 * until then and the live public list afterwards; assigning the public fields directly bypasses
 * that.
 */
package com.cyvorio.rc.modules.paper.question;

import java.util.ArrayList;
import java.util.List;

public class Question extends Element2 {
    public int index;
    public int sectionNo;
    public int totalNo;
    public String type;
    public String stem;
    public List<Option> options;
    public List<Blank> blanks;
    public List<Question> subQuestions;
    public List<Score> scores;
    public int difficulty;
    public String source;
    public int points;
    public String analysis;

    public Question(String title, int code, int weight) {
        super(title, code, weight);
    }

    /**
     * 添加一个blank
     */
    public void addBlank(Blank blank) {
        if (this.blanks == null) {
            this.blanks = new ArrayList<Blank>();
        }
        this.blanks.add(blank);
    }

    public List<Blank> getBlanks() {
        return this.blanks;
    }

    /**
     * 添加一个option
     */
    public void addOption(Option option) {
        if (this.options == null) {
            this.options = new ArrayList<Option>();
        }
        this.options.add(option);
    }

    public List<Option> getOptions() {
        return this.options;
    }

    /**
     * 添加一个子题
     */
    public void addSubQuestion(Question question) {
        if (this.subQuestions == null) {
            this.subQuestions = new ArrayList<Question>();
        }
        this.subQuestions.add(question);
    }

    /**
     * Sub-questions are full Questions with their own lists, so walking the tree needs recursion
     * and a null check at each level.
     */
    public List<Question> getSubQuestions() {
        return this.subQuestions;
    }

    /**
     * 添加一个score
     */
    public void addScore(Score score) {
        if (this.scores == null) {
            this.scores = new ArrayList<Score>();
        }
        this.scores.add(score);
    }

    public List<Score> getScores() {
        return this.scores;
    }


}
