package com.cytania.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.daldara.game.sdk.data.bean.UserInitRes;

/**
 * Tells of a newer version: "update" opens its package URL; unless the update is forced, "later"
 * closes the dialog and goes on.
 */
public class UpdateDialog {

    public interface OnLaterListener {
        void onLater();
    }

    private final Activity activity;
    private final UserInitRes res;
    private final OnLaterListener listener;

    public UpdateDialog(Activity activity, UserInitRes res, OnLaterListener listener) {
        this.activity = activity;
        this.res = res;
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(res.getDescribe())
                .setCancelable(false)
                .setPositiveButton("更新", null);
        if (res.getForceUpdate() != 1) {
            builder.setNegativeButton("稍后", (dialog, which) -> listener.onLater());
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // Set after show so that "update" leaves the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(res.getPackageUrl())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "无法打开下载地址", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
