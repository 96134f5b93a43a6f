package com.solberix.sixztc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solberix.sixztc.R;

/**
 * Tip dialog with a title and a message. The Builder may be reused: each create() returns a new
 * dialog, so flags such as setCancelable(false) never carry over to the next tip.
 */
public class CustomDialogV2 extends Dialog {
    private TextView txtMessage;

    public CustomDialogV2(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Changes the text of this dialog, also while it is showing.
     */
    public void setMessage(String message) {
        txtMessage.setText(message);
    }

    public static class Builder {
        private Context ctx;
        private String title;
        private String message;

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

        public CustomDialogV2 create() {
            CustomDialogV2 dialog = new CustomDialogV2(ctx, R.style.Dialog);
            View layout = LayoutInflater.from(ctx).inflate(R.layout.dialog_custom, null);
            TextView txtTitle = (TextView) layout.findViewById(R.id.dialog_custom_title);
            txtTitle.setText(title);
            // An empty title shows the message alone.
            txtTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
            dialog.txtMessage = (TextView) layout.findViewById(R.id.dialog_custom_message);
            dialog.txtMessage.setText(message);
            dialog.setContentView(layout);
            // 80% of the screen width, as high as the text needs.
            dialog.getWindow().setLayout((int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.8),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
