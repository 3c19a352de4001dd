/*
 * Holds no state but the shared Jackson mapper, so its static helpers can be called in any order
 * from any screen. Text for display passes through toLocalDigits last, after grouping or date
 * formatting, so the separators stay ASCII and only the digits turn Persian. Every game launch
 * builds its Intent with gameIntent; the launches differ only in the extras GameActivity receives.
 * Images are handled two ways: loadAvatar shows a local drawable at once and lets a Volley fetch
 * replace it, while renderBytes draws text into PNG bytes using the font from getTypeface.
 */
package com.evvodor.chess.common;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.evvodor.chess.R;
import com.evvodor.chess.activities.GameActivity;
import com.evvodor.chess.common.data.UserInformation;
import com.evvodor.chess.common.response.ReciveChatMessage;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.dialog.LevelDialog;
import game.PlayMode;

public class AppUtils {

    /**
     * Unknown JSON properties are skipped instead of failing, so a reply with extra keys still
     * maps onto a smaller class. Once it is configured, an ObjectMapper may be shared across
     * threads, so one instance serves every caller.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String toJson(Object object) throws JsonProcessingException {
        return mapper.writeValueAsString(object);
    }

    /**
     * Throws JsonProcessingException on malformed input or a type mismatch. A JSON array needs an
     * array class, such as UserInformation[].class.
     */
    public static <T> T fromJson(String json, Class<T> type) throws JsonProcessingException {
        return mapper.readValue(json, type);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Persian digits in place of 0-9.
     */
    public static String toLocalDigits(String text) {
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++)
            if (builder.charAt(i) >= '0' && builder.charAt(i) <= '9')
                builder.setCharAt(i, (char) ('\u06F0' + builder.charAt(i) - '0'));
        return builder.toString();
    }

    public static Date parseTime(long millis) {
        return new Date(millis);
    }

    /**
     * Date and time as yyyy/MM/dd HH:mm in Persian digits.
     */
    public static String formatTime(Date date) {
        // The pattern pads every field, so one-digit months, days and hours get a leading zero.
        // The device's time zone applies.
        return toLocalDigits(DateFormat.format("yyyy/MM/dd HH:mm", date).toString());
    }

    /**
     * A whole number with its thousands grouped, in Persian digits.
     */
    public static CharSequence formatNumber(String number) {
        try {
            // For example, " 1234567 " is trimmed and becomes "1,234,567" before its digits are
            // converted. Locale.US keeps the comma as the separator whatever the device language
            // is. A null number throws in trim, and the catch does not cover that.
            number = String.format(Locale.US, "%,d", Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            // not a whole number: shown as it is
        }
        // Text that is not a long, such as "1.5", "abc" or a value beyond the long range, keeps
        // its form and only has its digits converted.
        return toLocalDigits(number);
    }

    /**
     * The numbered avatar (R.array.avatars) or the placeholder at once; a profile image URL is then
     * fetched in the background and shown in its place.
     */
    public static void loadAvatar(Context context, ImageView view, String url, String avatar, int placeholder) {
        TypedArray avatars = context.getResources().obtainTypedArray(R.array.avatars);
        int index = -1;
        try {
            // A missing or non-numeric avatar leaves index at -1, which fails the range test below
            // and shows the placeholder.
            index = Integer.parseInt(avatar);
        } catch (NumberFormatException e) {
            // no numbered avatar
        }
        // 200..203: the person and the computer of an offline game (black and white each), as saved games keep them.
        if (index >= 200 && index <= 203)
            placeholder = new int[]{R.drawable.a200, R.drawable.a201, R.drawable.a202, R.drawable.a203}[index - 200];
        // An index inside the avatars array uses that entry, falling back to the placeholder when
        // the entry is not a resource. An index past the array shows the placeholder, including
        // the one chosen above for 200..203 when the array is shorter than that.
        view.setImageResource(index >= 0 && index < avatars.length() ? avatars.getResourceId(index, placeholder) : placeholder);
        avatars.recycle();
        // The local image is already set, so a failed or empty fetch leaves it in place. The error
        // listener is null, so a failure is not reported.
        if (!TextUtils.isEmpty(url))
            Global.getInstance().addToRequestQueue(new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    // Volley delivers responses on the main thread, so the view can be updated
                    // directly. The max width and height of 0 ask for the bitmap at full size.
                    view.setImageBitmap(response);
                }
            }, 0, 0, Bitmap.Config.ARGB_8888, null));
    }

    public static void loadImage(Context context, ImageView view, String url, String avatar, int placeholder) {
        loadAvatar(context, view, url, avatar, placeholder);
    }

    /**
     * First run: asks for the notification permission where the system wants one.
     */
    public static void setupNotifications(Activity activity) {
        // areNotificationsEnabled is also false when the person has switched notifications off in
        // settings. So every call made while they are off asks again, and the answer goes to the
        // activity's onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !isNotificationAllowed(activity))
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
    }

    public static boolean isNotificationAllowed(Context context) {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Needed because context may not be an Activity; starting an activity from a non-activity
        // context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The usernames to suggest when adding a friend: the recent opponents kept in prefs "plLastDOT".
     */
    public static ArrayList<String> getUsernames(Activity activity) {
        ArrayList<String> usernames = new ArrayList<>();
        String players = activity.getSharedPreferences("plLastDOT", Context.MODE_PRIVATE).getString("plLastDOT", null);
        try {
            // Malformed JSON throws before any name is added, so the list then comes back empty.
            // Duplicates and null usernames are kept as stored.
            if (players != null)
                for (UserInformation player : fromJson(players, UserInformation[].class))
                    usernames.add(player.getUsername());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return usernames;
    }

    public static Typeface getTypeface(Context context) {
        // The context is unused. renderBytes takes its font from here, so changing this also
        // changes the text drawn for the board.
        return Typeface.DEFAULT;
    }

    /**
     * An offline game: the person plays white unless playerWhite is false; rotate turns the board.
     */
    public static void startGame(Activity activity, PlayMode gameType, boolean playerWhite, boolean rotate) {
        Intent intent = gameIntent(activity);
        intent.putExtra("gameType", gameType);
        intent.putExtra("playerWhite", playerWhite);
        intent.putExtra("rotate", rotate);
        activity.startActivity(intent);
    }

    /**
     * A game against a random opponent on the server, at the level picked in LevelDialog.
     */
    public static void startOnlineGame(final Activity activity) {
        // Nothing is launched until a level is picked, because the Intent is built inside the
        // listener.
        new LevelDialog().show(activity, new LevelDialog.LevelListener() {
            @Override
            public void onLevelSelected(int level) {
                Intent intent = gameIntent(activity);
                intent.putExtra("gameType", PlayMode.Online);
                intent.putExtra("online", true);
                intent.putExtra("level", level);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * The same offline game again, from its result dialog.
     */
    public static void restartGame(Activity activity, PlayMode gameType, boolean playerWhite, boolean rotate) {
        startGame(activity, gameType, playerWhite, rotate);
    }

    private static Intent gameIntent(Activity activity) {
        return new Intent(activity, GameActivity.class);
    }

    /**
     * The text drawn by Android (so Persian letters join and emoji show) at size * scale pixels,
     * white with a dark outline of the given width, as PNG bytes for the board.
     */
    public static byte[] renderBytes(Context context, String text, int size, float scale, float stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(getTypeface(context));
        paint.setTextSize(size * scale);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // A stroke-wide margin on each side holds the outline, which is centred on the glyph edge.
        // The ceiling and the extra pixel keep the width at least 1 even for empty text with no
        // stroke, which createBitmap needs. For example, a measured width of 50.2 with stroke 4
        // gives ceil(58.2) + 1 = 60.
        int width = (int) Math.ceil(paint.measureText(text) + 2 * stroke) + 1;
        int height = (int) Math.ceil(metrics.descent - metrics.ascent + 2 * stroke) + 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        // The baseline is placed at stroke - ascent (ascent is negative), so the tallest glyph
        // ends one stroke below the top edge. The outline is drawn first and the white fill over
        // it covers the inner half of the stroke, leaving only the outer half visible.
        canvas.drawText(text, stroke, stroke - metrics.ascent, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, stroke, stroke - metrics.ascent, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Hands a game's chat, with the opponent's name, to an app the player picks (mail, messenger)
     * to report it.
     */
    public static void exportChat(Activity activity, List<ReciveChatMessage> chatList, String opponent) {
        // The first line is the opponent's name, followed by one "username: text" line per
        // message; an empty list sends only the name.
        StringBuilder text = new StringBuilder(opponent).append('\n');
        for (ReciveChatMessage chat : chatList)
            text.append(chat.getUsername()).append(": ").append(chat.getChatText()).append('\n');
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.reportChat) + " " + opponent)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.reportChat)));
    }
}
