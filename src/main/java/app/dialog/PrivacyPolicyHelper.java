/*
 * Shows the privacy-policy dialog on a ContentDialog whose setUpContent loads the policy page into
 * the layout's WebView and wires two buttons. Agreeing stores isFirst as false through SpHelper,
 * runs onAgree and closes the dialog; declining kills the app's own process. The two-argument
 * constructor leaves touch-outside cancelling off.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;

import com.valsarel.assistant.R;
import app.support.SpHelper;
import app.support.WebViewUtil;

public class PrivacyPolicyHelper {

    public void showPrivacyPolicy(Dialog dialog) {
        Context context = dialog.getContext();
        WebView webView = dialog.findViewById(R.id.webView);
        webView.loadUrl("https://app.example/mb/index/float-user-privacy-protocol");

        // Settings from WebViewUtil are applied after loadUrl has started, and the text zoom is
        // then set to 80 percent.
        var settings = WebViewUtil.setupWebView(webView, context);
        settings.setTextZoom(80);
    }

    public void showPrivacyDialog(Context context, Runnable onAgree) {

        // A null context shows nothing, so onAgree never runs.
        if (context == null) {
            return;
        }
        ContentDialog dialog = new ContentDialog(context, R.layout.privacy_policy_fragment) {

            private void exitApp(Context context, View v) {
                // Ends the app's own process, so isFirst is not stored and onAgree never runs.
                Process.killProcess(Process.myPid());
                dismiss();
            }

            private void agree(Context context, Runnable onAgree, View v) {
                // Stored before onAgree runs, so code in onAgree that reads isFirst already sees
                // false.
                SpHelper.getInstance(context).putBoolean("isFirst", false);
                if (onAgree != null) {
                    onAgree.run();
                }
                dismiss();
            }

            @Override
            public void setUpContent() {
                super.setUpContent();
                showPrivacyPolicy(this);
                this.findViewById(R.id.btnNo).setOnClickListener(v -> exitApp(context, v));
                this.findViewById(R.id.btnYes).setOnClickListener(v -> agree(context, onAgree, v));
            }
        };

        dialog.show();
    }
}
