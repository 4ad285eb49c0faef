/*
 * Shows one chat from its arguments. onCreate reads the binder id, target feed and tab, loads the
 * binder through BinderInteractor and subscribes to binder updates, and onCreateView builds the
 * list and restores the draft. refresh redraws the title and rows from the loaded binder; it runs
 * on resume, on updates to this chat, after a comment is sent and when back leaves the files tab.
 * While the fragment lives, it also serves as the process-wide resource uploader, so imported
 * files land in this chat's root folder.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.UserBinderVO;

import org.parceler.Parcels;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat: its title, its feeds (tab 0) or its root folder's files (tab 1), and an input that posts a
 * comment. The unsent text is kept as the draft "C_<binderId>".
 */
public class BinderFragment extends Fragment {
    private static Logger logger = LoggerFactory.getLogger(BinderFragment.class);
    public static final String ARG_USER_BINDER_VO = "UserBinderVO";
    public static final String ARG_JUMP_TO_TAB = "arg_jump_to_tab";
    /**
     * Private, but its value matches the key callers put in the extras for the feed to jump to.
     */
    private static final String ARG_BINDER_FEED_VO = "BinderFeedVO";
    private static final int TAB_FEEDS = 0;
    private static final int TAB_FILES = 1;

    private final BinderInteractor binderInteractor = new BinderInteractorImpl();
    private final UserBindersInteractor userBindersInteractor = new UserBindersInteractorImpl();
    private String binderId;
    /**
     * 0 shows feeds and 1 shows the root folder's files; any other value falls into the feeds
     * branch of refresh.
     */
    private int tab;
    // the feed to scroll to
    private String feedId;
    private TextView titleView;
    private ListView listView;
    private EditText input;
    private ArrayAdapter<String> adapter;

    // imported files go to this chat's root folder while it is shown
    private final MXUICustomizer.ResourceUploader resourceUploader = new MXUICustomizer.ResourceUploader() {
        @Override
        public BinderObject getBinderObject() {
            // Both methods read the binder at call time, so they give null if it failed to load.
            return binderInteractor.getBinder();
        }

        @Override
        public BinderFolder getBinderFolder() {
            BinderObject binder = binderInteractor.getBinder();
            return binder == null ? null : binder.getRootFolder();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments nothing is loaded or subscribed, and binderId stays null, so drafts
        // are neither read nor kept.
        if (args == null) {
            logger.warn("onCreate, no arguments");
            return;
        }
        UserBinderVO binderVO = Parcels.unwrap(args.getParcelable(ARG_USER_BINDER_VO));
        BinderFeedVO feedVO = Parcels.unwrap(args.getParcelable(ARG_BINDER_FEED_VO));
        binderId = binderVO == null ? null : binderVO.getObjectId();
        feedId = feedVO == null ? null : feedVO.getId();
        // Defaults to the feeds tab when the argument is absent.
        tab = args.getInt(ARG_JUMP_TO_TAB, TAB_FEEDS);

        // the core answers synchronously: the binder is loaded (or not) when load returns
        binderInteractor.init(null);
        binderInteractor.load(binderId);
        if (binderInteractor.getBinder() == null) {
            logger.warn("onCreate, binder {} not loaded", binderId);
        }
        // later changes on the service (e.g. others' messages, imported files) refresh the list
        userBindersInteractor.setOnUserBinderCallback(new UserBindersInteractor.OnUserBinderCallback() {
            @Override
            public void onUserBindersCreated(List<UserBinder> binders) {
            }

            @Override
            public void onUserBindersUpdated(List<UserBinder> binders) {
                for (UserBinder binder : binders) {
                    // The callback covers every updated binder, so rows are redrawn only for this
                    // chat's id.
                    if (binder.getBinderId().equals(binderId)) {
                        refresh();
                    }
                }
            }

            @Override
            public void onUserBindersDeleted(List<UserBinder> binders) {
            }
        });
        userBindersInteractor.subscribe(false, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mx_binder, container, false);
        titleView = (TextView) view.findViewById(R.id.title);
        listView = (ListView) view.findViewById(R.id.list);
        input = (EditText) view.findViewById(R.id.input);
        // The adapter is created here, and refresh returns while it is null, so updates that
        // arrive between onCreate and onCreateView are ignored.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // draftKey is null without a binder id, and GlobalSettings then returns the empty default.
        input.setText(GlobalSettings.read(draftKey(), ""));
        view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // shows what changed while the chat was not shown
        refresh();
        if (binderInteractor.getBinder() != null) {
            // Set only when the binder loaded, so the uploader is never installed for a chat that
            // failed to load.
            MXUICustomizer.setResourceUploader(resourceUploader);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (input != null && binderId != null) {
            String text = input.getText().toString();
            // An empty input removes the stored draft rather than saving an empty string.
            GlobalSettings.write(draftKey(), text.isEmpty() ? null : text);
        }
    }

    @Override
    public void onDestroy() {
        // cleared here, not in onPause: a file picker's result comes before onResume
        if (MXUICustomizer.getResourceUploader() == resourceUploader) {
            MXUICustomizer.setResourceUploader(null);
        }
        userBindersInteractor.cleanup();
        super.onDestroy();
    }

    /**
     * From the files tab, goes back to the feeds and returns true; else false.
     */
    public boolean onBack() {
        if (tab != TAB_FILES) {
            return false;
        }
        tab = TAB_FEEDS;
        refresh();
        return true;
    }

    private String draftKey() {
        // For binder id B1 the key is C_B1; with no binder id it is null, which makes
        // GlobalSettings skip the read and the write.
        return binderId == null ? null : "C_" + binderId;
    }

    private void send() {
        String text = input.getText().toString();
        // Whitespace-only input is not sent, but accepted text is posted as typed, untrimmed.
        if (text.trim().isEmpty()) {
            return;
        }
        binderInteractor.createComment(text, new Interactor.Callback<BinderFeed>() {
            @Override
            public void onCompleted(BinderFeed feed) {
                input.setText("");
                // Pointing feedId at the new comment and switching to the feeds tab makes refresh
                // scroll to it.
                feedId = feed.getId();
                tab = TAB_FEEDS;
                refresh();
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure the typed text stays in the input.
                logger.error("createComment failed: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /** Shows the title and the lines of the current tab. */
    private void refresh() {
        BinderObject binder = binderInteractor.getBinder();
        // Both guards matter: refresh can run from the update callback before onCreateView, and
        // when the binder did not load.
        if (adapter == null || binder == null) {
            return;
        }
        titleView.setText(BinderUtil.getDisplayTitle(binder.getUserBinder()));
        List<String> lines = new ArrayList<>();
        int selected = -1;
        if (tab == TAB_FILES) {
            for (BinderFile file : binder.getRootFolder().getFiles()) {
                lines.add(file.getName());
            }
        } else {
            for (BinderFeed feed : binder.getFeeds()) {
                if (feed.getId().equals(feedId)) {
                    // selected is the row index of the matching feed: with feeds f1, f2, f3 and
                    // feedId f2 it is 1.
                    selected = lines.size();
                }
                lines.add(BinderFeedUtil.getActorName(feed) + ": " + BinderFeedUtil.getFeedDescription(feed));
            }
        }
        // The rows are replaced as a whole, so each refresh shows the binder's current state.
        adapter.clear();
        adapter.addAll(lines);
        // -1 means no feed matched, and then no selection is set.
        if (selected >= 0) {
            listView.setSelection(selected);
        }
    }
}
