/*
 * Shows a message box with a title, a message, confirm text and an optional cancel button, built
 * through its Builder and laid out in onCreate. Confirm reports through Callback2, while the close
 * view and the cancel button only dismiss the dialog and give no callback.
 */
package com.alroza.xinfeng.common.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.R;

/**
 * 消息弹窗（客服电话、修改密码成功等）
 */

public class MessageDialog extends Dialog {

    /**
     * This is the builder itself, not a copy, so text or a callback set on it after build() but
     * before the dialog is first shown still appear.
     */
    private final Builder params;

    public MessageDialog(Context context,
                         Builder params) {
        super(context, R.style.CustomDialogStyle);
        // The cancel flags are taken only at construction, so later builder changes to them are
        // ignored.
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        this.params = params;
    }

    public static class Builder {
        private Context context;
        private Callback2 callback;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;
        private String message;
        private String title;
        private String cancelText;
        private String confirmText;

        public Builder(Context context) {
            this.context = context;
        }

        public MessageDialog build() {
            return new MessageDialog(context, this);
        }

        public Builder setCallback(Callback2 callback) {
            this.callback = callback;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    public interface Callback2 {
        /**
         * Receives the dialog so the handler can dismiss it, because confirm does not close the
         * dialog by itself.
         */
        void onConfirm(MessageDialog dialog);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_message);

        View close = findViewById(R.id.message_dismiss);
        TextView confirm = findViewById(R.id.message_confirm);
        TextView cancel = findViewById(R.id.message_cancel);
        TextView title = findViewById(R.id.message_title);
        TextView message = findViewById(R.id.message_text);

        // onCreate runs once, when the dialog is first shown, so these texts are set once and
        // later builder changes do not update a dialog that is already showing.
        confirm.setText(params.confirmText);
        title.setText(params.title);
        message.setText(params.message);
        // A null cancelText hides the cancel button and leaves only confirm; any non-null value,
        // even an empty one, shows it.
        if (params.cancelText == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
            cancel.setText(params.cancelText);
        }

        confirm.setOnClickListener(v -> {
                if (params.callback != null) {
                    params.callback.onConfirm(MessageDialog.this);
                }
        });

        // Both close paths only dismiss, and Callback2 has no cancel method, so the caller is not
        // told.
        close.setOnClickListener(v -> dismiss());
        cancel.setOnClickListener(v -> dismiss());
    }
}
