/*
 * Lets the user pick how long the computer may take per move and saves the choice as milliseconds
 * text under the "robottime" setting. show reads the stored value and checks the matching radio
 * button. It registers this object for the six radio buttons and their six rows. onClick turns the
 * clicked view into a time string, stores it and closes the dialog, so it only ever writes 0,
 * 1000, 5000, 10000, 30000 or 50000.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;

import com.evvodor.chess.R;
import com.evvodor.chess.common.AppSettings;

public class RobotTimeDialog implements View.OnClickListener {

    private volatile Dialog dialog;

    public void dismiss() {
        dialog.dismiss();
        dialog.cancel();
    }

    public void show(Activity activity) {
        final View v = activity.getLayoutInflater()
                .inflate(R.layout.dialog_robotsettings, null,
                        false);

        dialog = new Dialog(activity, R.style.DialogAnimation);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        RadioButton instant = v.findViewById(R.id.r1);
        RadioButton oneSecond = v.findViewById(R.id.r2);
        RadioButton fiveSeconds = v.findViewById(R.id.r3);
        RadioButton tenSeconds = v.findViewById(R.id.r4);
        RadioButton thirtySeconds = v.findViewById(R.id.r5);
        RadioButton fiftySeconds = v.findViewById(R.id.r6);


        // All six are cleared first, so only the button matching the stored time ends up checked.
        instant.setChecked(false);
        oneSecond.setChecked(false);
        fiveSeconds.setChecked(false);
        tenSeconds.setChecked(false);
        thirtySeconds.setChecked(false);
        fiftySeconds.setChecked(false);


        Button btnCancel = v.findViewById(R.id.btnCancel);

        String timestr = AppSettings.getString(activity, "robottime");
        // Falls back to 5000 when the setting is null or is not a whole number; a parse failure is
        // printed and otherwise ignored.
        int time = 5000;

        if (timestr != null) {
            try {
                time = Integer.valueOf(timestr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Only the six known values check a button; any other stored number, such as 2000, leaves
        // all six unchecked.
        switch (time) {
            case 0:
                instant.setChecked(true);
                break;
            case 1000:
                oneSecond.setChecked(true);
                break;
            case 5000:
                fiveSeconds.setChecked(true);
                break;
            case 10000:
                tenSeconds.setChecked(true);
                break;
            case 30000:
                thirtySeconds.setChecked(true);
                break;
            case 50000:
                fiftySeconds.setChecked(true);
                break;
        }

        // Rows and buttons share one handler, so tapping a row or its button stores the same
        // value.
        v.findViewById(R.id.rl1).setOnClickListener(this);
        v.findViewById(R.id.rl2).setOnClickListener(this);
        v.findViewById(R.id.rl3).setOnClickListener(this);
        v.findViewById(R.id.rl4).setOnClickListener(this);
        v.findViewById(R.id.rl5).setOnClickListener(this);
        v.findViewById(R.id.rl6).setOnClickListener(this);

        instant.setOnClickListener(this);
        oneSecond.setOnClickListener(this);
        fiveSeconds.setOnClickListener(this);
        tenSeconds.setOnClickListener(this);
        thirtySeconds.setOnClickListener(this);
        fiftySeconds.setOnClickListener(this);


        // Cancel closes without writing anything, so the stored time stays as it was.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // r3, rl3 and any other view keep the default of 5000
        String time = "5000";
        // A row id and its button id share one case; for example, tapping rl4 or r4 stores
        // "10000".
        switch (v.getId()) {
            case R.id.r1:
            case R.id.rl1:
                time = "0";
                break;
            case R.id.r2:
            case R.id.rl2:
                time = "1000";
                break;
            case R.id.r3:
                break;
            case R.id.r4:
            case R.id.rl4:
                time = "10000";
                break;
            case R.id.r5:
            case R.id.rl5:
                time = "30000";
                break;
            case R.id.r6:
            case R.id.rl6:
                time = "50000";
                break;
        }

        // Saved as text, the same form show parses back with Integer.valueOf. It is written before
        // dismiss, so the next show reads the new value.
        AppSettings.putString(v.getContext(), "robottime", time);
        dismiss();

    }
}
