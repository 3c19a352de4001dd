/*
 * Plain holder of one player's details. It is Serializable because an invite carrying it goes into
 * an Intent extra, so colorMohre's Side type must serialize too. emoji is false and every other
 * field is null until set.
 */
package com.evvodor.chess.common.data;

import java.io.Serializable;

import app.arabic.Side;

/**
 * One player's entry in the "scores" map of a game start or an invite.
 */
public class Score implements Serializable {
    private String name, country_code, grade;
    private Side colorMohre;
    private boolean emoji;

    public String getName() {
        return name;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getGrade() {
        return grade;
    }

    public Side getColorMohre() {
        return colorMohre;
    }

    public boolean isEmoji() {
        return emoji;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setColorMohre(Side colorMohre) {
        this.colorMohre = colorMohre;
    }

    public void setEmoji(boolean emoji) {
        this.emoji = emoji;
    }
}
