// Stand-in for the Facebook SDK 3.x WebDialog, for the feed dialog: a plain dialog showing the
// post with Share and Cancel. Share on an open session answers a post id ("<to>_<n>"); the post
// itself goes nowhere. Cancel, or Share without an open session, answers an error.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog extends Dialog {
    private static int postCount;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Session session;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            this.context = context;
            this.session = session;
            this.parameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, session, parameters, listener);
        }
    }

    private final OnCompleteListener listener;
    private boolean completed;

    private WebDialog(Context context, final Session session, final Bundle parameters, OnCompleteListener listener) {
        super(context);
        this.listener = listener;
        setTitle("Facebook");
        TextView post = new TextView(context);
        post.setText(parameters.getString("name") + "\n" + parameters.getString("caption") + "\n"
                + parameters.getString("link"));
        Button share = new Button(context);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK's builder throws a FacebookException for a session that is not open;
                // this stub takes any session and fails only when Share is pressed.
                if (session != null && session.isOpened()) {
                    Bundle values = new Bundle();
                    values.putString("post_id", parameters.getString("to") + "_" + (++postCount));
                    complete(values, null);
                } else {
                    complete(null, new FacebookException("Session is not open"));
                }
            }
        });
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // A plain FacebookException here, where the SDK reports a cancelled dialog with
                // its subclass FacebookOperationCanceledException.
                complete(null, new FacebookException("User canceled the dialog"));
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(post);
        layout.addView(share);
        layout.addView(cancel);
        setContentView(layout);
    }

    private void complete(Bundle values, FacebookException error) {
        if (!completed) {
            completed = true;
            dismiss();
            if (listener != null) {
                listener.onComplete(values, error);
            }
        }
    }
}
