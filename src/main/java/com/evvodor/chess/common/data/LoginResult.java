/*
 * Carries the outcome of a login as two flags, the current user's data and, separately, a smaller
 * OldUser record with avatar, names and a score; every field is set only through setters and stays
 * false or null until then.
 */
package com.evvodor.chess.common.data;

public class LoginResult {
    /**
     * Both flags start false, so a result whose setters were never called reads as unsuccessful
     * and not blocked.
     */
    private boolean succ,block;
    private User userinfo;
    private OldUser oldUser;

    public OldUser getOldUser() {
        return oldUser;
    }

    public User getUserinfo() {
        return userinfo;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isSucc() {
        return succ;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    public void setOldUser(OldUser oldUser) {
        this.oldUser = oldUser;
    }

    public void setSucc(boolean succ) {
        this.succ = succ;
    }

    public void setUserinfo(User userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Static nested type, so it can be created without an enclosing LoginResult; scoredot reads 0
     * when unset.
     */
    public static class OldUser{
        private String avatar,
               name,
        username;
        private int scoredot;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public int getScoredot() {
            return scoredot;
        }

        public String getUsername() {
            return username;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setScoredot(int scoredot) {
            this.scoredot = scoredot;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
