/*
 * Starts the test server, signs up a guest and opens the hub. It then checks that the console tab
 * and fragment are shown with the guest's profile, and draws the whole window to
 * target/screens/launcher.png using native graphics on a fixed 360×640 dp hdpi screen.
 */
package com.evvodor.chess.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvodor.chess.R;
import com.evvodor.chess.TestServer;
import com.evvodor.chess.common.Global;
import com.evvodor.chess.common.data.User;
import com.evvodor.chess.fragments.ChessGameConsoleFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher opens on the console tab with the signed-in player's profile from the server.
 * Also the README's start command: it leaves the hub's picture in target/screens/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    @Test
    public void opensTheHubOnTheConsoleWithTheProfile() throws Exception {
        // The runtime application must be Global, the app's own application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Global);
        User user = TestServer.signUpGuest(RuntimeEnvironment.getApplication());
        ChessGameActivity hub = Robolectric.buildActivity(ChessGameActivity.class).setup().get();
        TextView userName = hub.findViewById(R.id.txtUserName);
        // The profile arrives asynchronously, so the test polls until the user name label contains
        // the username.
        TestServer.waitFor(() -> userName.getText().toString().contains(user.getUsername()));
        assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ChessGameConsoleFragment);
        // The tab at index 2 of tablay is the selected one on start.
        assertTrue(((ViewGroup) hub.findViewById(R.id.tablay)).getChildAt(2).isSelected());
        assertTrue(((TextView) hub.findViewById(R.id.txtName)).getText().length() > 0);

        View root = hub.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the configured screen
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The directory is relative to the working directory, and mkdirs does nothing when it
        // already exists.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/launcher.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
