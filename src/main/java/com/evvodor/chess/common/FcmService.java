/*
 * Runs for each push that Firebase hands to onMessageReceived. A data push that parses into a
 * message becomes a high-importance notification whose tap starts ChessGameActivity. A plain
 * notification push is written to GameDatabase instead. A single push takes only one of the two
 * branches.
 */
package com.evvodor.chess.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.evvodor.chess.R;
import com.evvodor.chess.activities.ChessGameActivity;
import com.evvodor.chess.common.data.Score;
import com.evvodor.chess.common.response.FcmMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.database.GameDatabase;
import helpers.JsonHelper;

/**
 * The server's pushes. A game invite (an FcmMessage as JSON under "fcm" in the data) posts a
 * notification that opens the hub with the "fcm" extra, which hands it on to the game. Any other
 * push is kept as a note for the notifications screen.
 */
public class FcmService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A push with no data map, or with no "fcm" key in it, falls through to the notification
        // branch.
        String fcm = remoteMessage.getData() == null ? null : remoteMessage.getData().get("fcm");
        if (fcm != null) {
            FcmMessage message = (FcmMessage) JsonHelper.fromJson(fcm, FcmMessage.class);
            // When parsing yields null, the push is dropped without any notice.
            if (message != null)
                showInvite(message);
        } else if (remoteMessage.getNotification() != null) {
            new GameDatabase(this).saveNote(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void showInvite(FcmMessage message) {
        Intent intent = new Intent(this, ChessGameActivity.class);
        intent.putExtra("fcm", message);
        // A new hub, even over an open one, so that its onCreate hands the invite on.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The id comes from the room, so a second invite for the same room replaces the first
        // notification, and FLAG_UPDATE_CURRENT swaps in the new extras. A null room still hashes,
        // as the text "null".
        int id = String.valueOf(message.getRoom()).hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists keeps the settings the person gave it, so this
        // can run on every invite.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel("invite", getString(R.string.inviteTitle), NotificationManager.IMPORTANCE_HIGH));
        // The invite's scores hold the inviter alone.
        String name = "";
        // The loop keeps the last name, which for an invite is the only one. With no scores the
        // text starts with a blank.
        if (message.getScores() != null)
            for (Score score : message.getScores().values())
                name = score.getName();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "invite")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.inviteTitle))
                .setContentText(name + " " + getString(R.string.inviteText))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        notificationManager.notify(id, builder.build());
    }
}
