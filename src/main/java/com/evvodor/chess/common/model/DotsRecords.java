/*
 * Reply holding one statistics record, a list of player entries in best24, and an extra string.
 * Record keeps coins plus integer counters named scoredot, windot, equaldot, lostdot, scoredotopt
 * and cancledot; ChessRecords keeps display strings for each listed player. All three top-level
 * fields are null until their setters run.
 */
package com.evvodor.chess.common.model;

import java.util.List;

public class DotsRecords {
    private Record records;
    /**
     * Free-form string; this class imposes no structure on it.
     */
    private String extraString;

    /**
     * Seven int fields, each 0 until set. The getters return values exactly as stored and derive
     * none from another, so any total, such as windot plus lostdot, must be computed by the
     * caller.
     */
    public static class Record{
        private int coins,
        scoredot,
        windot,
        equaldot,
        lostdot,
        scoredotopt,
        cancledot;

        public int getCancledot() {
            return cancledot;
        }

        public int getCoins() {
            return coins;
        }

        public int getEqualdot() {
            return equaldot;
        }

        public int getLostdot() {
            return lostdot;
        }

        public int getScoredot() {
            return scoredot;
        }

        public int getScoredotopt() {
            return scoredotopt;
        }

        public int getWindot() {
            return windot;
        }

        public void setCancledot(int cancledot) {
            this.cancledot = cancledot;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public void setEqualdot(int equaldot) {
            this.equaldot = equaldot;
        }

        public void setLostdot(int lostdot) {
            this.lostdot = lostdot;
        }

        public void setScoredot(int scoredot) {
            this.scoredot = scoredot;
        }

        public void setScoredotopt(int scoredotopt) {
            this.scoredotopt = scoredotopt;
        }

        public void setWindot(int windot) {
            this.windot = windot;
        }
    }
    /**
     * Null until setBest24 is called; the getter hands back this same list, so changes a caller
     * makes to it are visible here.
     */
    private List<ChessRecords> best24;
    /**
     * Six string fields, all null by default. Grade and country_code are text rather than numbers,
     * so a caller must compare them as text or parse them; the underscore in country_code also
     * appears in getCountry_code and setCountry_code.
     */
    public static class ChessRecords{
        private String username,name,country_code,profileimage,avatar,grade;

        public String getAvatar() {
            return avatar;
        }

        public String getCountry_code() {
            return country_code;
        }

        public String getGrade() {
            return grade;
        }

        public String getName() {
            return name;
        }

        public String getProfileimage() {
            return profileimage;
        }

        public String getUsername() {
            return username;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setCountry_code(String country_code) {
            this.country_code = country_code;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProfileimage(String profileimage) {
            this.profileimage = profileimage;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    public List<ChessRecords> getBest24() {
        return best24;
    }

    public String getExtraString() {
        return extraString;
    }

    public Record getRecords() {
        return records;
    }

    public void setBest24(List<ChessRecords> best24) {
        this.best24 = best24;
    }

    public void setExtraString(String extraString) {
        this.extraString = extraString;
    }

    public void setRecords(Record records) {
        this.records = records;
    }
}
