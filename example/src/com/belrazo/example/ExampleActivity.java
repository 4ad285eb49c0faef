/*
 * Builds a one-view screen, creates the SDK account manager and links the user "ann". When linking
 * succeeds, it creates a chat with "bob", and when that succeeds it lists every group chat session
 * in the view. The steps run in a fixed order: onCreate, then the setupUser callback, then
 * createChat, then showChats. Each failure replaces the view's text with a message, and exceptions
 * thrown by the SDK calls are caught and shown the same way. getShownText hands the view's text to
 * ExampleRun.
 */
package com.belrazo.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXChatManager;
import com.belrazo.sdk.MXGroupChatSession;
import com.belrazo.sdk.MXSDKConfig;

import java.util.Collections;

/**
 * A host app's screen: starts the SDK, links a user, creates a chat and lists the user's chats.
 */
public class ExampleActivity extends Activity {
    private TextView chats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is created and set before any SDK call, because the catch blocks and the
        // callbacks write into it.
        chats = new TextView(this);
        setContentView(chats);
        try {
            MXAccountManager account = MXAccountManager.createInstance(getApplicationContext(),
                    "example-client-id", "example-client-secret", true);
            account.setupUser(new MXSDKConfig.MXUserInfo("ann", MXSDKConfig.MXUserIdentityType.IdentityUniqueId),
                    new MXSDKConfig.MXProfileInfo("Ann", "Lee", (String) null), "example-org", null,
                    success -> {
                        if (success) {
                            // Only a true result moves on to chat creation; false leaves "Link
                            // failed" on screen.
                            createChat();
                        } else {
                            chats.setText("Link failed");
                        }
                    });
        } catch (Exception e) {
            chats.setText("SDK error: " + e);
        }
    }

    private void createChat() {
        try {
            MXChatManager.getInstance().createChat("Weekly sync", Collections.singletonList("bob"),
                    new MXChatManager.OnCreateChatListener() {
                        @Override
                        public void onCreateChatSuccess(String binderId) {
                            // The new binder id is not used; the whole session list is read again.
                            showChats();
                        }

                        @Override
                        public void onCreateChatFailed(int errorCode, String message) {
                            chats.setText("Create chat failed: " + errorCode);
                        }
                    });
        } catch (Exception e) {
            chats.setText("SDK error: " + e);
        }
    }

    private void showChats() {
        StringBuilder text = new StringBuilder();
        // Each session adds one line, "topic - last feed content".
        for (MXGroupChatSession session : MXChatManager.getInstance().getGroupChatSessions()) {
            text.append(session.getTopic()).append(" - ").append(session.getLastFeedContent()).append('\n');
        }
        // trim drops the trailing newline, so "Weekly sync - hi\n" becomes "Weekly sync - hi".
        // With no sessions the view shows an empty text.
        chats.setText(text.toString().trim());
    }

    public CharSequence getShownText() {
        return chats.getText();
    }
}
