/*
 * Holds one quiz question, its answer choices as a String-to-String map and the list of right
 * answers. Everything is stored and returned by reference, with no check that each right answer
 * appears among the choices.
 */
package com.belvezo.bean.im;

import java.util.List;
import java.util.Map;

public class    QuestionAnswer {

    private Map<String, String> answerItem;
    private String question;
    private List<String> rightAnswer;

    public Map<String, String> getAnswerItem() {
        return this.answerItem;
    }

    public String getQuestion() {
        return this.question;
    }

    public List<String> getRightAnswer() {
        return this.rightAnswer;
    }

    public void setAnswerItem(Map<String, String> answerItem) {
        this.answerItem = answerItem;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setRightAnswer(List<String> rightAnswer) {
        this.rightAnswer = rightAnswer;
    }
}
