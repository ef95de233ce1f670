/*
 * Modal confirmation dialog for turning on a child lock. Back and outside taps cannot cancel it.
 * Its confirm button stays disabled and greyed out during a five-second countdown, then turns
 * green; tapping it dismisses the dialog and calls the listener with true, while the close button
 * only dismisses it.
 */
package com.alroza.airwater.k;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.alroza.airwater.R;

public class ChildLockDialog extends Dialog {

    /**
     * Seconds left before confirm is enabled; startCountdown decrements it on each tick, and it is
     * not reset when the dialog is created again.
     */
    private int countdown = 5;
    private TextView confirmButton;
    private ChildLockListener listener;

    public void setListener(ChildLockListener listener) {
        this.listener = listener;
    }

    public ChildLockDialog(Context context) {
        super(context, R.style.Theme_CommonDialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_key_child_lock);

        TextView closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> dismiss());
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setEnabled(false);
        // The first tick runs 300 ms after creation and then one each second: labels show 5s, 4s,
        // 3s, 2s, 1s, and at about 5.3 s countdown reaches 0 and the button enables.
        confirmButton.postDelayed(this::startCountdown, 300);
        confirmButton.setOnClickListener(v -> {
            // The dialog closes before the listener runs.
            dismiss();
            if (listener != null) {
                listener.onConfirm(this, true);
            }
        });
    }

    private void startCountdown() {
        if (countdown > 0) {
            confirmButton.setEnabled(false);
            confirmButton.setTextColor(getContext().getResources().getColor(R.color.color_1d204f_10));
            confirmButton.setText(String.format("我已知晓，开启童锁（%ss）", countdown));
            // Posting the next tick only from this branch means the chain stops once the enabling
            // branch has run.
            confirmButton.postDelayed(this::startCountdown, 1000);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(Color.parseColor("#12c487"));
            confirmButton.setText("我已知晓，开启童锁");
        }
        countdown--;
    }

    public interface ChildLockListener {
        void onConfirm(ChildLockDialog dialog, boolean confirmed);
    }

}
