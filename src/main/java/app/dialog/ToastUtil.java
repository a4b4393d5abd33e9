/*
 * Shows a short, centred toast built from the toast layout. The previous toast, held in the static
 * toast field, is cancelled first so that messages replace each other instead of queueing. With a
 * callback, onComplete runs on the main thread 2 s after the toast is shown.
 */
package app.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valsarel.assistant.R;

public class ToastUtil {

    public static Toast toast;

    public static void showToast(Context context, String message) {
        showToastWithCallback(context, message, null);
    }

    public interface Callback {
        void onComplete();
    }

    public static void showToastWithCallback(Context context, String message, Callback callback) {
        if (toast != null) {
            toast.cancel();
        }
        // Inflated with no parent; the toast shows this view as it is, with the message set on its
        // text field.
        View layout = LayoutInflater.from(context).inflate(R.layout.toast, null);
        TextView messageText = layout.findViewById(R.id.message);
        messageText.setText(message);
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
        if (callback != null) {
            // new Handler() binds to the calling thread's Looper, so a caller with a callback must
            // be on a thread that has one.
            new Handler().postDelayed(() -> postCallback(callback), 2000);
        }
    }


    public static void runCallback(Callback callback) {
        callback.onComplete();
    }

    public static void postCallback(Callback callback) {
        // Posts again to the main looper, so onComplete runs on the main thread whichever looper
        // handled the delay.
        new Handler(Looper.getMainLooper()).post(() -> runCallback(callback));
    }
}
