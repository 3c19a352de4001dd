/*
 * Robolectric tests of the shop screen against TestServer, which is started once for the class.
 * One test signs up a guest, opens the shop tab, waits for the server's packs and tries both a
 * store purchase and a gateway purchase, checking that the coin label never moves. The other test
 * feeds payment return links to ChessGameActivity and reads the dialog each one produces.
 */
package com.evvodor.chess.fragments;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvodor.chess.R;
import com.evvodor.chess.TestServer;
import com.evvodor.chess.activities.ChessGameActivity;
import com.evvodor.chess.common.AppUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import util.IabHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop tab and the web payment's return link.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        TestServer.start();
    }

    /**
     * Walks the stub RecyclerView's nesting: its first child is the scroll view, whose only child
     * holds one item view per position. Each shop item's view must itself be a Button, or the cast
     * fails.
     */
    private static Button pack(RecyclerView list, int position) {
        return (Button) ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(position);
    }

    /**
     * Reads all text in the newest dialog's window, so a contains check matches the title, the
     * body or a button alike.
     */
    private static String dialogText() {
        return shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText();
    }

    @Test
    public void listsTheServersPacksAndAnUnpaidStorePurchaseAddsNoCoins() throws Exception {
        TestServer.signUpGuest(app);
        ActivityController<ChessGameActivity> controller = Robolectric.buildActivity(ChessGameActivity.class).setup();
        ChessGameActivity hub = controller.get();
        ((ViewGroup) hub.findViewById(R.id.tablay)).getChildAt(0).performClick();
        TestServer.waitFor(() -> hub.findViewById(R.id.recyclerShop) != null);
        RecyclerView list = hub.findViewById(R.id.recyclerShop);
        // Polls until the server's reply fills the list with its five packs.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Built through the same resource and formatter as the label, so locale digit formatting
        // cannot break the comparison.
        String coins = hub.getString(R.string.yourCoins, AppUtils.formatNumber("100"));
        TextView txtCoins = hub.findViewById(R.id.txtCoins);
        assertEquals(coins, txtCoins.getText().toString());
        assertTrue(pack(list, 0).getText().toString().contains(hub.getString(R.string.toman)));

        // A store pack ("g"): the store answers cancelled; paid with a token it never issued, the server refuses it.
        pack(list, 2).performClick();
        assertEquals(hub.getString(R.string.canclePay), ShadowToast.getTextOfLatestToast());
        // The paid flag is static, so finally clears it; a failing click then cannot leave later
        // purchases marked as paid.
        IabHelper.setPaidForTest(true);
        try {
            pack(list, 2).performClick();
        } finally {
            IabHelper.setPaidForTest(false);
        }
        // The server's refusal arrives asynchronously, so the toast is polled.
        TestServer.waitFor(() -> hub.getString(R.string.payNotSuccess).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(coins, txtCoins.getText().toString());

        // A Zarinpal pack ("z") opens the gateway, whose return link comes back to the hub as cancelled.
        pack(list, 0).performClick();
        TestServer.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        // The gateway intent resolves to ChessGameActivity itself, so delivering it through
        // newIntent plays the return from the gateway without a browser.
        assertEquals(ChessGameActivity.class.getName(), app.getPackageManager().resolveActivity(gateway, 0).activityInfo.name);
        controller.newIntent(gateway);
        assertTrue(dialogText().contains(hub.getString(R.string.canclePay)));
    }

    @Test
    public void returnLinksShowSuccessWithTheReferenceOrTheFailure() {
        Intent paid = new Intent(Intent.ACTION_VIEW, Uri.parse("evvodorchess://payment?success=true&refID=A1234"));
        ActivityController<ChessGameActivity> controller = Robolectric.buildActivity(ChessGameActivity.class, paid).setup();
        ChessGameActivity hub = controller.get();
        assertTrue(dialogText().contains(hub.getString(R.string.succcesBuyCoinszarin)));
        assertTrue(dialogText().contains("A1234"));
        assertTrue(hub.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ShopFragment);

        // After this failure link, dialogText reads the newer dialog it opens.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("evvodorchess://payment?failStatus=-22")));
        assertTrue(dialogText().contains(hub.getString(R.string.payErrorFailed)));
    }
}
