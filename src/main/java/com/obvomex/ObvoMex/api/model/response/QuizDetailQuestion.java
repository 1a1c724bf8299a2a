/*
 * One quiz question with its answer options and its place in the quiz (seq_no of total_no), plus
 * the nested Option type. Gson fills all fields. seq_no and total_no also have setters, so a
 * caller can number questions after parsing, for example setSeq_no(3) and setTotal_no(10) for the
 * third of ten questions.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuizDetailQuestion extends Response {

    @SerializedName("seq_no")
    private int seq_no;
    @SerializedName("total_no")
    private int total_no;
    @SerializedName("question")
    private String question;
    @SerializedName("options")
    private List<Option> options;

    public void setSeq_no(int seq_no) {
        this.seq_no = seq_no;
    }

    public void setTotal_no(int total_no) {
        this.total_no = total_no;
    }

    public int getSeq_no() {
        return seq_no;
    }

    public int getTotal_no() {
        return total_no;
    }

    public String getQuestion() {
        return question;
    }

    public List<Option> getOptions() {
        return options;
    }

    /** One answer of a question: its text, whether it is right, and the points a right pick earns. */
    public static class Option {
        /**
         * Option is a plain nested class rather than a Response, so it carries no error or status.
         * A missing "is_correct" reads as false and a missing "points" as 0.0.
         */
        @SerializedName("option")
        private String option;
        @SerializedName("is_correct")
        private boolean is_correct;
        @SerializedName("points")
        private double points;

        public String getOption() {
            return option;
        }

        public boolean isCorrect() {
            return is_correct;
        }

        public double getPoints() {
            return points;
        }
    }
}
