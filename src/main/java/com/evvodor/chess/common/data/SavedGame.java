/*
 * Describes one stored game as plain fields: the game source text, two players each with a url,
 * name and avatar, the local player's colour, a class name, a numeric id and a time value. Fields
 * numbered 1 and 2 belong together per player, so setters for one player should be called in
 * matching sets. Nothing is checked; unset strings stay null, and id and time stay 0.
 */
package com.evvodor.chess.common.data;

public class SavedGame {
    private String gameSource;
    private String url1, name1, avatar1, url2, name2, avatar2, meColor, className;
    private int id;
    /**
     * Stored as a long; this class fixes neither its unit nor its starting point.
     */
    private long time;


    public String getAvatar1() {
        return avatar1;
    }

    public String getAvatar2() {
        return avatar2;
    }

    public String getClassName() {
        return className;
    }

    public String getGameSource() {
        return gameSource;
    }

    public int getId() {
        return id;
    }

    public String getMeColor() {
        return meColor;
    }

    public String getName1() {
        return name1;
    }

    public String getName2() {
        return name2;
    }

    public long getTime() {
        return time;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setAvatar1(String avatar1) {
        this.avatar1 = avatar1;
    }

    public void setAvatar2(String avatar2) {
        this.avatar2 = avatar2;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setGameSource(String gameSource) {
        this.gameSource = gameSource;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMeColor(String meColor) {
        this.meColor = meColor;
    }

    public void setName1(String name1) {
        this.name1 = name1;
    }

    public void setName2(String name2) {
        this.name2 = name2;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }
}
