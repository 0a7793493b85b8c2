/*
 * Read-only entry of an int score, which defaults to 0, with a description and a time string.
 */
package com.calvotro.xhb.focusapp.model;

public class ScoreBill {
    private int score;
    private String description;
    private String time;

    public int getScore() {
        return score;
    }

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }
}
