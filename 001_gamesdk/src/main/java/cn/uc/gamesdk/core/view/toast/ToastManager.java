/*
 * A lazily created singleton that posts all toast and dialog work to a Handler on the main looper,
 * so it can be called from any thread. show replaces the toast on screen with a long one. dismiss
 * cancels the toast after a delay and then calls back. showDialog shows an OK-only dialog. The
 * toast field is read and written only inside posted runnables, so it stays on the main thread.
 */
package cn.uc.gamesdk.core.view.toast;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.UniversalCallback;

/**
 * The SDK's toast and message dialog, shown on the main thread from any thread.
 */
public class ToastManager {
    private static ToastManager instance;

    /**
     * Binding to the main looper rather than the caller's lets background threads that have no
     * looper post here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Toast toast;

    public static synchronized ToastManager getInstance() {
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    /** Shows the message in place of the toast on screen. */
    public void show(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(GlobalVars.context, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /** Takes the toast away after the delay, then calls back (when given). */
    public void dismiss(int delayMs, final UniversalCallback<Object> callback) {
        // The delay counts from this call and cancels whatever toast is current when it fires. For
        // example, dismiss(3000, cb) followed by show("b") at 1000 ms removes "b" at 3000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                if (callback != null) {
                    // The callback always gets 0 and null, whether or not a toast was showing.
                    callback.callback(0, null);
                }
            }
        }, delayMs);
    }

    public void showDialog(final String title, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(GlobalVars.context).setTitle(title).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
