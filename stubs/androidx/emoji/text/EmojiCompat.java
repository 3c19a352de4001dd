// Stand-in for AndroidX EmojiCompat: the platform draws emoji itself, so init has nothing to load.
package androidx.emoji.text;

public class EmojiCompat {
    public static EmojiCompat init(Config config) {
        // New instance per call; EmojiCompat keeps one.
        return new EmojiCompat();
    }

    public abstract static class Config {
    }
}
