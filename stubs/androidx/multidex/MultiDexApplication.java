// Stand-in for AndroidX MultiDexApplication: the platform loads every dex itself, so a plain Application.
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
