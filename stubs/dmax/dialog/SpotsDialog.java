// Stand-in for dmax.dialog.SpotsDialog (not served): a progress dialog showing a message beside an
// indeterminate ProgressBar (the library animates dots instead).
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SpotsDialog extends AlertDialog {

    private SpotsDialog(Context context, CharSequence message, boolean cancelable) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(24 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        TextView text = new TextView(context);
        text.setText(message);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        layout.addView(text, params);

        setView(layout);
        setCancelable(cancelable);
    }

    public static class Builder {
        private Context context;
        private String message;
        private int messageId;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** the string is looked up in build(), with the context set by then */
        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            String text = messageId != 0 ? context.getString(messageId) : message;
            return new SpotsDialog(context, text, cancelable);
        }
    }
}
