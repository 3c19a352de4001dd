/*
 * Keeps at most one MediaPlayer per sound in a static map that every caller shares. play first
 * stops and releases any player already held for that sound, then stores the new one; stop removes
 * the held player and releases it. A player that finishes by itself removes its entry only if it
 * is still the stored one, so a newer player for the same sound stays in the map.
 */
package com.evvodor.chess.common;

import android.content.Context;
import android.media.MediaPlayer;

import com.evvodor.chess.R;

import java.util.EnumMap;
import java.util.Map;

/**
 * Short sounds of the game's stages, one player each. WAIT loops until it is stopped; the others
 * play once. Playing a sound again starts it over.
 */
public class GameSoundPlayer {
    public enum GameResult { WAIT, TIMEOUT, JOIN, ROUND, GameOver, Won }

    private static final Map<GameResult, MediaPlayer> players = new EnumMap<>(GameResult.class);
    /**
     * Indexed by ordinal, so this order must follow the enum's order.
     */
    private static final int[] sounds = {R.raw.waiting, R.raw.timeout, R.raw.join, R.raw.round, R.raw.gameover, R.raw.won};

    public static void play(Context context, final GameResult result) {
        stop(context, result);
        final MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), sounds[result.ordinal()]);
        if (player == null)
            return;
        player.setLooping(result == GameResult.WAIT);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (players.get(result) == mp)
                    players.remove(result);
                mp.release();
            }
        });
        players.put(result, player);
        player.start();
    }

    public static void stop(Context context, GameResult result) {
        MediaPlayer player = players.remove(result);
        if (player != null) {
            player.stop();
            player.release();
        }
    }
}
