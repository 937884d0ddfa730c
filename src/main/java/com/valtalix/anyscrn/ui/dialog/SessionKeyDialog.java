/*
 * Shows a cancelable, dimmed dialog where the user enters a session key, optionally prefilled, and
 * hands that key to a callback. The connect button's enabled state follows the key view's
 * completion events. A click closes the dialog and then passes the view's text to onKeyEntered.
 */
package com.valtalix.anyscrn.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.google.android.material.button.MaterialButton;
import com.valtalix.anyscrn.R;
import com.valtalix.anyscrn.interfaces.SessionKeyDialogInterface;
import com.valtalix.anyscrn.views.SessionKeyView;

public class SessionKeyDialog {

    Context context;
    Dialog dialog;
    MaterialButton connect;
    SessionKeyView sessionKeyView;
    SessionKeyDialogInterface callback;

    public SessionKeyDialog(Context context, String key, SessionKeyDialogInterface callback) {
        this.context = context;
        this.callback = callback;
        dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.recceiver_dialog);
        // A transparent window background leaves only the layout's own shapes visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The 0.8 dim applies to the content behind the dialog because FLAG_DIM_BEHIND is set
        // next.
        dialog.getWindow().getAttributes().dimAmount = 0.8f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        connect = dialog.findViewById(R.id.connect);
        sessionKeyView = dialog.findViewById(R.id.session_key);
        // The key view reports whether its key is complete, and connect is enabled only while it
        // is.
        sessionKeyView.setCallback(new SessionKeyView.CompletionCallback() {
            @Override
            public void onCompletionEventChanged(boolean isDone) {
                connect.setEnabled(isDone);
            }
        });
        // A non-empty key prefills the key view. When it is null or empty, the view starts blank.
        if (!TextUtils.isEmpty(key)) {
            sessionKeyView.setText(key, true);
        }
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The key is read from the view at click time, after the dialog is dismissed.
                callback.onKeyEntered(sessionKeyView.getText());
            }
        });

    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

}
