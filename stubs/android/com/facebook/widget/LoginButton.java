// Stand-in for the Facebook SDK 3.x LoginButton: a button that logs in (opening the active
// session with the read permissions set) or, on an open session, logs out. Session changes go to
// the status callback set.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {
    private List<String> readPermissions = Collections.emptyList();
    private Session.StatusCallback statusCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        showState(Session.getActiveSession());
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    session.closeAndClearTokenInformation();
                    showState(session);
                } else {
                    Session.openActiveSession((Activity) getContext(), true, readPermissions, new Session.StatusCallback() {
                        @Override
                        public void call(Session session, SessionState state, Exception exception) {
                            showState(session);
                            if (statusCallback != null) {
                                statusCallback.call(session, state, exception);
                            }
                        }
                    });
                }
            }
        });
    }

    private void showState(Session session) {
        setText(session != null && session.isOpened() ? "Log out" : "Log in with Facebook");
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        statusCallback = callback;
    }
}
