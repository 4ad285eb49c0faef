/*
 * Searches the user's chats while the user types and lists every match by its display title. Each
 * edit clears the list and fetches all binders again. It keeps the binders that are not meets and
 * whose title, or the text of any comment, contains the query, ignoring case. The results list and
 * the adapter gain entries together, so a tapped row's position indexes the matching binder. That
 * binder is wrapped in a view object and the chat opens.
 */
package com.belrazo.binder.ui.search.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Finds the user's chats whose title or message text contains the typed text; a tap opens the chat.
 */
public class GlobalSearchActivity extends Activity {
    private static Logger logger = LoggerFactory.getLogger(GlobalSearchActivity.class);

    // the chats listed, in the adapter's order
    private final List<UserBinder> results = new ArrayList<>();
    /**
     * Holds the display titles in the same order as results, so row i shows results.get(i).
     */
    private ArrayAdapter<String> adapter;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, GlobalSearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_global_search);
        // The adapter is backed by a mutable ArrayList so that later add and clear calls are
        // allowed.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserBinderVO vo = new UserBinderVO();
                // The row position is valid as an index here because results and adapter are
                // always filled and cleared together.
                vo.copyFrom(results.get(position));
                Navigator.navigateToChat(GlobalSearchActivity.this, vo, 0, null);
            }
        });
        EditText search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, so each keystroke starts a new search.
                search(s.toString());
            }
        });
    }

    private void search(String text) {
        // Both lists are cleared first so they stay aligned, and an empty query leaves the screen
        // empty.
        results.clear();
        adapter.clear();
        if (text.isEmpty()) {
            return;
        }
        // The query is lowercased once here. contains lowercases each candidate the same way, so
        // the query "Ann" matches the title "ANNUAL".
        final String query = text.toLowerCase(Locale.ROOT);
        new UserBindersInteractorImpl().retrieveBinders(false, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                for (UserBinder binder : binders) {
                    String title = BinderUtil.getDisplayTitle(binder);
                    // The title is checked first, so a chat's comments are scanned only when its
                    // title does not match.
                    if (!binder.isMeet() && (contains(title, query) || hasComment(binder, query))) {
                        results.add(binder);
                        // A null title becomes an empty row, so the adapter still has one entry
                        // for each binder in results.
                        adapter.add(title == null ? "" : title);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure the list stays empty, because it was cleared before the fetch.
                logger.error("retrieveBinders failed: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    private static boolean hasComment(UserBinder binder, String query) {
        // Scans the feeds in order and returns at the first comment that matches. Feeds without a
        // comment are skipped, and a binder with no feeds gives false.
        for (BinderFeed feed : binder.getInnerBinder().getFeeds()) {
            BinderComment comment = feed.getBinderComment();
            if (comment != null && contains(comment.getText(), query)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String text, String query) {
        // Null text never matches. The query must already be lowercased.
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }
}
