/*
 * Holds three Android resource ids for a level (an image drawable and two string resources for
 * coins and points) and builds the fixed list of levels from generated R constants.
 */
package com.evvodor.chess.common.data;

import com.evvodor.chess.R;

import java.util.ArrayList;
import java.util.List;

public class Level{
   private int imageId,pointsId,coinsId;

    /**
     * Parameter order is image, coins, points, which differs from the field declaration order, so
     * callers must pass the coins string id before the points one.
     */
    public Level(int imageId, int coinsId, int pointsId) {
        this.imageId = imageId;
        this.pointsId = pointsId;
        this.coinsId = coinsId;
    }
    /**
     * Builds a new list on each call with three entries, in order t1/c1/p1, t4/c4/p4 and t5/c5/p5,
     * so a caller may change it without affecting later calls.
     */
    public static List<Level> getLevels(){
        List<Level> levels=new ArrayList<>();
        levels.add(new Level(R.drawable.t1,R.string.c1,R.string.p1));
        levels.add(new Level(R.drawable.t4,R.string.c4,R.string.p4));
        levels.add(new Level(R.drawable.t5,R.string.c5,R.string.p5));

        return levels;
    }

    public int getCoinsId() {
        return coinsId;
    }

    public int getImageId() {
        return imageId;
    }

    public int getPointsId() {
        return pointsId;
    }

    public void setCoinsId(int coinsId) {
        this.coinsId = coinsId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setPointsId(int pointsId) {
        this.pointsId = pointsId;
    }
}
