/*
 * Builds a centred two-button prompt from values gathered on a Builder. create() inflates a fresh
 * layout each time and copies the current title, message, button texts and listeners into it, so
 * later changes to the Builder do not reach dialogs already made.
 */
package com.solberix.sixztc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solberix.sixztc.R;

/**
 * Two-button prompt: a title, a message and a left and a right button. The buttons only call
 * their listeners; closing the prompt is up to the listener (BaseActivity.showAlertDialog does).
 * The Builder may be reused: each create() returns a new dialog.
 */
public class CustomAlertDialogV2 extends Dialog {

    public CustomAlertDialogV2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context ctx;
        private String title;
        private String message;
        private String leftText;
        private String rightText;
        /**
         * Attached to the buttons as given; nothing wraps them to dismiss the dialog after a tap.
         */
        private View.OnClickListener leftListener;
        private View.OnClickListener rightListener;

        public Builder(Context context) {
            ctx = context;
        }

        public Builder setTitle(String value) {
            title = value;
            return this;
        }

        public Builder setMessage(String value) {
            message = value;
            return this;
        }

        public Builder setLeftBtn(String text, View.OnClickListener listener) {
            leftText = text;
            leftListener = listener;
            return this;
        }

        public Builder setRightBtn(String text, View.OnClickListener listener) {
            rightText = text;
            rightListener = listener;
            return this;
        }

        public CustomAlertDialogV2 create() {
            CustomAlertDialogV2 dialog = new CustomAlertDialogV2(ctx, R.style.Dialog);
            View layout = LayoutInflater.from(ctx).inflate(R.layout.dialog_alert, null);
            TextView txtTitle = (TextView) layout.findViewById(R.id.dialog_alert_title);
            txtTitle.setText(title);
            // A null or empty title hides the title view, so the message stands alone.
            txtTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
            ((TextView) layout.findViewById(R.id.dialog_alert_message)).setText(message);
            Button btnLeft = (Button) layout.findViewById(R.id.dialog_alert_left);
            btnLeft.setText(leftText);
            // A null listener is set as it is, which leaves that button with no action.
            btnLeft.setOnClickListener(leftListener);
            Button btnRight = (Button) layout.findViewById(R.id.dialog_alert_right);
            btnRight.setText(rightText);
            btnRight.setOnClickListener(rightListener);
            dialog.setContentView(layout);
            // The width is 80% of the screen, truncated to whole pixels: 1080 px gives 864. The
            // height follows the content.
            dialog.getWindow().setLayout((int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.8),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
