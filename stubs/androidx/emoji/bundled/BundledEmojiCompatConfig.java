// Stand-in for AndroidX BundledEmojiCompatConfig: an EmojiCompat config with no bundled font (the platform's is used).
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
    }
}
