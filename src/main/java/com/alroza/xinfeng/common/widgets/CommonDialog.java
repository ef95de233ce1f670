/*
 * A confirmation dialog that can only be built through DialogBuilder. The builder collects the
 * texts, flags, colour, icon and listener, and build passes it to the private constructor, which
 * applies every value to the dialog_common layout once. Texts that were never set keep whatever
 * the layout declares, and a zero colour or icon leaves the layout's own. The cancel and confirm
 * buttons go through onButton, while the close button only dismisses and never reaches the
 * listener.
 */
package com.alroza.xinfeng.common.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alroza.xinfeng.R;

/**
 * 通用确认框：标题、内容、取消与确认按钮；按下任一按钮都回调 {@link DialogConfirmListener}
 */
public class CommonDialog extends Dialog {

    public interface DialogConfirmListener {
        /**
         * @param confirm 按下的是确认按钮
         */
        void onConfirm(CommonDialog dialog, boolean confirm);
    }

    private CommonDialog(DialogBuilder builder) {
        super(builder.context, R.style.CustomDialogStyle);
        setContentView(R.layout.dialog_common);
        setCancelable(builder.cancelable);
        // Unless set on its own, touching outside follows cancelable; for example,
        // setCancelable(false) alone also stops an outside touch from dismissing.
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside != null ? builder.canceledOnTouchOutside : builder.cancelable);
        TextView title = findViewById(R.id.dialog_title);
        TextView message = findViewById(R.id.dialog_message);
        TextView cancel = findViewById(R.id.dialog_cancel);
        TextView confirm = findViewById(R.id.dialog_confirm);
        title.setText(builder.title);
        // A null or empty title or message hides its row.
        title.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        message.setText(builder.message);
        message.setVisibility(TextUtils.isEmpty(builder.message) ? View.GONE : View.VISIBLE);
        if (builder.cancelText != null) {
            cancel.setText(builder.cancelText);
        }
        if (builder.confirmText != null) {
            confirm.setText(builder.confirmText);
        }
        if (builder.confirmTextColor != 0) {
            confirm.setTextColor(ContextCompat.getColor(builder.context, builder.confirmTextColor));
        }
        ImageView icon = findViewById(R.id.dialog_icon);
        // The icon is only ever made visible here, so without iconRes it keeps the visibility the
        // layout gives it.
        if (builder.iconRes != 0) {
            icon.setImageResource(builder.iconRes);
            icon.setVisibility(View.VISIBLE);
        }
        View close = findViewById(R.id.dialog_close);
        close.setVisibility(builder.showCloseButton ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> dismiss());
        cancel.setVisibility(builder.showCancelButton ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(v -> onButton(builder.listener, false));
        confirm.setOnClickListener(v -> onButton(builder.listener, true));
    }

    /**
     * With a listener the dialog stays open until the listener dismisses it; without one, either
     * button just dismisses.
     */
    private void onButton(DialogConfirmListener listener, boolean confirm) {
        if (listener != null) {
            listener.onConfirm(this, confirm);
        } else {
            dismiss();
        }
    }

    public static class DialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence confirmText;
        private CharSequence cancelText;
        private boolean cancelable = true;
        /**
         * Boxed so that null can mean not set, which lets the constructor fall back to cancelable.
         */
        private Boolean canceledOnTouchOutside;
        private boolean showCancelButton = true;
        private boolean showCloseButton;
        /**
         * A colour resource id, resolved in the constructor; 0 keeps the layout's colour.
         */
        private int confirmTextColor;
        private int iconRes;
        private DialogConfirmListener listener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setTitle(int resId) {
            // getText keeps any styling in the string resource.
            return setTitle(context.getText(resId));
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setMessage(int resId) {
            return setMessage(context.getText(resId));
        }

        public DialogBuilder setConfirmText(CharSequence confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public DialogBuilder setConfirmText(int resId) {
            return setConfirmText(context.getText(resId));
        }

        public DialogBuilder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public DialogBuilder setCancelText(int resId) {
            return setCancelText(context.getText(resId));
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public DialogBuilder setShowCancelButton(boolean showCancelButton) {
            this.showCancelButton = showCancelButton;
            return this;
        }

        public DialogBuilder setShowCloseButton(boolean showCloseButton) {
            this.showCloseButton = showCloseButton;
            return this;
        }

        public DialogBuilder setConfirmTextColor(int colorRes) {
            this.confirmTextColor = colorRes;
            return this;
        }

        /** A delete confirmation shows its confirm text in red. */
        public DialogBuilder setConfirmAsDelete(boolean asDelete) {
            // Passing false changes nothing. Whichever of this and setConfirmTextColor is called
            // last sets the colour; for example, a custom colour followed by
            // setConfirmAsDelete(true) ends up red.
            if (asDelete) {
                this.confirmTextColor = R.color.red;
            }
            return this;
        }

        public DialogBuilder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public DialogBuilder setConfirmListener(DialogConfirmListener listener) {
            this.listener = listener;
            return this;
        }

        public CommonDialog build() {
            // Each call makes a new dialog from the builder's current values.
            return new CommonDialog(this);
        }
    }
}
