/*
 * Collects its text, url, force flag and callback through setters, then show builds an AlertDialog
 * on GlobalVars.context. Every button and the cancel path report through done. With forceUpdate,
 * the dialog cannot be cancelled and offers only the update button, so the only outcome reported
 * is 1.
 */
package cn.uc.gamesdk.core.view.download;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;

/**
 * Offers the game's update. "Update" downloads and installs it and calls back 1 with the url; "later" (not there
 * when the update is forced) and cancel call back 0.
 */
public class UpdateDialog {
    private boolean forceUpdate;

    private String updateUrl;

    private String desc;

    private UniversalCallback<String> callback;

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCallback(UniversalCallback<String> callback) {
        this.callback = callback;
    }

    /**
     * Does nothing without a callback, so setCallback is optional and can be skipped.
     */
    private void done(int code, String result) {
        if (callback != null) {
            callback.callback(code, result);
        }
    }

    /** Shows the dialog; call on the main thread. */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GlobalVars.context).setTitle("发现新版本")
                .setMessage(desc).setCancelable(!forceUpdate)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The empty name makes ApkInstaller name the file after the url's last
                        // path segment. The download runs on its own thread, so this returns at
                        // once.
                        new ApkInstaller(null).download(updateUrl, "", "application/vnd.android.package-archive");
                        // The callback therefore gets 1 as soon as the download starts, before the
                        // file is fetched or the installer opens.
                        done(1, updateUrl);
                    }
                });
        // The cancel listener is registered only here, since a forced dialog was made
        // non-cancelable above and cannot be cancelled.
        if (!forceUpdate) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    done(0, null);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    done(0, null);
                }
            });
        }
        builder.show();
    }
}
