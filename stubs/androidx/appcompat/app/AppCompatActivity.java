// Stand-in for AppCompat's AppCompatActivity: the support action bar is the framework one, set from a Toolbar.
package androidx.appcompat.app;

import android.app.ActionBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Framework ActionBar here; AppCompat returns its own type.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
