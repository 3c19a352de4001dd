// Stand-in for AndroidX Fragment: the framework's android.app.Fragment under the support name.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
