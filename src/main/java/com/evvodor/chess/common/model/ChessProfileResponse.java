/*
 * Profile reply holding the user's information, a list of gifts and a list of recently played
 * users. Gift is a nested record whose getExpire turns its stored duration into a localized
 * hours-and-minutes string using Android string resources.
 */
package com.evvodor.chess.common.model;

import android.content.Context;

import com.evvodor.chess.R;
import com.evvodor.chess.common.data.UserInformation;

import java.util.List;

public class ChessProfileResponse {
    private UserInformation info;
    private List<Gift> gifts;

    public static class Gift {
        private int gift;
        private long expireSeconds, id;

        /**
         * Divides by 3,600,000 and then by 60,000, so the stored value is read as milliseconds:
         * 5,400,000 gives hour 1 and min 30, producing "1 " + hour text + " 30" + min text, with
         * no space before the minute unit. It needs a non-null Context to look up both strings.
         */
        public String getExpire(Context context) {
            long hour = expireSeconds / (3600 * 1000);
            long min = (expireSeconds % (3600 * 1000)) / (60 * 1000);
            return "" + hour + " " + context.getString(R.string.hour) + " " + min + context.getString(R.string.min);
        }

        public long getExpireSeconds() {
            return expireSeconds;
        }

        public int getGift() {
            return gift;
        }

        public long getId() {
            return id;
        }

        public void setExpireSeconds(long expireSeconds) {
            this.expireSeconds = expireSeconds;
        }

        public void setGift(int gift) {
            this.gift = gift;
        }

        public void setId(long id) {
            this.id = id;
        }
    }

    public List<Gift> getGifts() {
        return gifts;
    }

    /**
     * Null until setLastplayed is called, and getLastplayed returns this same list object.
     */
    private List<UserInformation> lastplayed;

    public UserInformation getInfo() {
        return info;
    }


    public List<UserInformation> getLastplayed() {
        return lastplayed;
    }

    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
    }

    public void setInfo(UserInformation info) {
        this.info = info;
    }

    public void setLastplayed(List<UserInformation> lastplayed) {
        this.lastplayed = lastplayed;
    }
}
