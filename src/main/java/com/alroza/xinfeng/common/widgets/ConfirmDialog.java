/*
 * Shows a yes/no prompt. A Builder collects the message, the listener and the cancel flags,
 * build() hands that builder to the dialog, and onCreate wires both buttons to report the choice
 * through ConfirmListener. The listener is called only from the two buttons, so closing with the
 * back key or an outside touch gives no callback.
 */
package com.alroza.xinfeng.common.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alroza.xinfeng.R;

/**
 * 确认dialog
 */

public class ConfirmDialog extends Dialog {

    /**
     * This is the Builder itself, not a copy, so a message or listener set on it after build() but
     * before the dialog is first shown still reaches onCreate.
     */
    private final Builder params;

    public ConfirmDialog(Context context,
                         Builder params) {
        super(context, R.style.CustomDialogStyle);
        // The cancel flags are read only here, so changing them on the builder after build() has
        // no effect on this dialog.
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.canceledOnTouchOutside);
        this.params = params;
    }

    public static class Builder {
        private Context context;
        private ConfirmListener listener;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;
        private String message;

        public Builder(Context context) {
            this.context = context;
        }

        public ConfirmDialog build() {
            return new ConfirmDialog(context,
                    this);
        }

        public Builder setListener(ConfirmListener listener) {
            this.listener = listener;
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
    }

    public interface ConfirmListener {
        /**
         * confirm is true for the accept button and false for cancel; the dialog is passed in so
         * the handler can close it.
         */
        void onResult(ConfirmDialog dialog, boolean confirm);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_confirm);

        View cancel = findViewById(R.id.confirm_cancel);
        View confirm = findViewById(R.id.confirm_accept);
        TextView message = findViewById(R.id.confirm_msg);

        message.setText(params.message);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept leaves the dialog showing, so the listener must dismiss it if it should
                // close.
                if (params.listener != null) {
                    params.listener.onResult(ConfirmDialog.this, true);
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses before notifying, so the listener receives a dialog that is
                // already closed.
                dismiss();
                if (params.listener != null) {
                    params.listener.onResult(ConfirmDialog.this, false);
                }
            }
        });
    }
}
