/*
 * STAND-IN for the vendor's core engine (com.belrazo.isdk) and its cloud service, which no registry
 * serves. The service's data (users, binders, feeds, files, meets) lives in memory for the process;
 * each MxBinderSdk instance is one client with its own logged-in user. Calls answer synchronously and
 * every change is told to the listeners of each client whose user it concerns before the call returns.
 */
package com.belrazo.isdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class MxBinderSdk {

    public enum UserState { NONE, OFFLINE, ONLINE }

    public static final int FEED_BINDER_CREATE = 100;
    public static final int FEED_COMMENT = 102;
    public static final int FEED_MEMBER_INVITE = 110;
    public static final int FEED_FILE_UPLOAD = 120;
    public static final int MEMBER_ACCEPTED = 0;
    public static final int MEMBER_PENDING = 10;
    public static final int ERROR_NOT_CONNECTED = 408;
    public static final int ERROR_NOT_LOGGED_IN = 110;
    public static final int ERROR_INVALID = 400;
    public static final int ERROR_NOT_FOUND = 404;
    public static final int ERROR_LIMIT = 413;

    public static class User {
        public final String id = newId();
        public String orgId;
        public String uniqueId;
        public String email;
        public String firstName;
        public String lastName;
        public String picture;
        public String picture2x;
        public String picture4x;
        public String deviceToken;
        /** Plan limits; 0 means no limit. */
        public long boardUsersMax;
        public long sessionUserMax;
        final Set<String> tokens = new HashSet<>();
    }

    public static class Member {
        public final User user;
        public int status;
        public long createdTime;
        public long readTime;
        public boolean muted;

        Member(User user, int status) {
            this.user = user;
            this.status = status;
            this.createdTime = now();
            this.readTime = createdTime;
        }
    }

    public static class Feed {
        public final String id = newId();
        public final int type;
        public final User actor;
        public final String text;
        public final long time = now();

        Feed(int type, User actor, String text) {
            this.type = type;
            this.actor = actor;
            this.text = text;
        }
    }

    public static class FileRecord {
        public final String id = newId();
        public final String folder;
        public final String name;
        public final String path;
        public final long time = now();

        FileRecord(String folder, String name, String path) {
            this.folder = folder;
            this.name = name;
            this.path = path;
        }
    }

    public static class Binder {
        public final String id = newId();
        public final long createdTime = now();
        public long updatedTime = createdTime;
        public String topic;
        public User owner;
        public boolean conversation;
        public boolean meet;
        public boolean alive = true;
        public String thumbnail;
        public final List<Member> members = new ArrayList<>();
        public final List<Feed> feeds = new ArrayList<>();
        public final Map<String, String> tags = new LinkedHashMap<>();
        public final List<FileRecord> files = new ArrayList<>();
        // meets
        public String sessionKey;
        public boolean meetStarted;
        public long scheduledStartTime;
        /** Meet roster: user -> joined (false while only invited). */
        public final Map<User, Boolean> roster = new LinkedHashMap<>();

        public Member member(User user) {
            for (Member m : members) {
                if (m.user == user) {
                    return m;
                }
            }
            return null;
        }
    }

    public interface BinderListener {
        void onBindersCreated(List<Binder> binders);

        void onBindersUpdated(List<Binder> binders);

        void onBindersDeleted(List<Binder> binders);
    }

    // ---- the service's data, shared by every client of the process ----
    private static final List<User> users = new ArrayList<>();
    private static final Map<String, Binder> binders = new LinkedHashMap<>();
    private static final List<MxBinderSdk> clients = new ArrayList<>();
    private static long clock;
    // the service's own copies of uploaded pictures
    private static File pictures;

    // ---- this client ----
    private String domain;
    private User me;
    private boolean networkLost;
    private final Set<String> known = new HashSet<>();
    private final List<BinderListener> listeners = new ArrayList<>();

    public MxBinderSdk() {
        synchronized (MxBinderSdk.class) {
            clients.add(this);
        }
    }

    static synchronized long now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    public void connect(String domain) {
        this.domain = domain;
    }

    public boolean isConnected() {
        return domain != null;
    }

    public String getDomain() {
        return domain;
    }

    /** The one switch for tests: the network is lost (OFFLINE while logged in) or back. */
    public void setNetworkAvailable(boolean available) {
        networkLost = !available;
    }

    public boolean isLoggedIn() {
        return me != null;
    }

    public String getUserId() {
        return me == null ? null : me.id;
    }

    public User getMe() {
        return me;
    }

    public UserState getUserState() {
        if (me == null) {
            return UserState.NONE;
        }
        return networkLost ? UserState.OFFLINE : UserState.ONLINE;
    }

    /** Finds the user of an org by unique id, creating the record when the service has none. */
    public static synchronized User findOrCreateUser(String orgId, String uniqueId) {
        for (User u : users) {
            if (uniqueId.equals(u.uniqueId) && equal(orgId, u.orgId)) {
                return u;
            }
        }
        User u = new User();
        u.orgId = orgId;
        u.uniqueId = uniqueId;
        users.add(u);
        return u;
    }

    /** Finds the user with an email address, creating the record when the service has none. */
    public static synchronized User findOrCreateUserByEmail(String email) {
        for (User u : users) {
            if (email.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        User u = new User();
        u.email = email;
        users.add(u);
        return u;
    }

    public synchronized int loginWithOrgId(String clientId, String orgId, String uniqueId) {
        if (!isConnected()) {
            return ERROR_NOT_CONNECTED;
        }
        if (isEmpty(clientId) || isEmpty(uniqueId)) {
            return ERROR_INVALID;
        }
        setMe(findOrCreateUser(orgId, uniqueId));
        return 0;
    }

    public synchronized int loginWithAccessToken(String token) {
        if (!isConnected()) {
            return ERROR_NOT_CONNECTED;
        }
        for (User u : users) {
            if (token != null && u.tokens.contains(token)) {
                setMe(u);
                return 0;
            }
        }
        return ERROR_INVALID;
    }

    private void setMe(User user) {
        me = user;
        known.clear();
        for (Binder b : getBinders()) {
            known.add(b.id);
        }
    }

    /** Issues a new access token for the logged-in user; null when nobody is logged in. */
    public synchronized String issueAccessToken() {
        if (me == null) {
            return null;
        }
        String token = newId();
        me.tokens.add(token);
        return token;
    }

    public synchronized void logout() {
        me = null;
        known.clear();
    }

    public synchronized void updateDeviceToken(String token) {
        if (me != null) {
            me.deviceToken = token;
        }
    }

    public synchronized void updateProfile(String firstName, String lastName) {
        if (me == null) {
            return;
        }
        me.firstName = firstName;
        me.lastName = lastName;
        changedAll();
    }

    public synchronized void updatePictures(String path1x, String path2x, String path4x) {
        if (me == null) {
            return;
        }
        me.picture = keepPicture(me, path1x);
        me.picture2x = keepPicture(me, path2x);
        me.picture4x = keepPicture(me, path4x);
        changedAll();
    }

    /** Copies an uploaded picture into the service's folder; null when there is no file to copy. */
    private static synchronized String keepPicture(User user, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            if (pictures == null) {
                pictures = Files.createTempDirectory("mxbinder-pictures").toFile();
            }
            File copy = new File(pictures, user.id + "-" + new File(path).getName());
            Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return copy.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Drops this client's session and connection; the service keeps its data, the listeners stay. */
    public synchronized void cleanup() {
        logout();
        domain = null;
        networkLost = false;
    }

    public synchronized void addListener(BinderListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(BinderListener listener) {
        listeners.remove(listener);
    }

    /** The binders of the logged-in user, meets included. */
    public synchronized List<Binder> getBinders() {
        List<Binder> list = new ArrayList<>();
        for (Binder b : binders.values()) {
            if (me != null && b.alive && b.member(me) != null) {
                list.add(b);
            }
        }
        return list;
    }

    /** A binder of the logged-in user, or null. */
    public synchronized Binder getBinder(String binderId) {
        Binder b = binderId == null ? null : binders.get(binderId);
        return b != null && getBinders().contains(b) ? b : null;
    }

    /** A started or ended meet by its session key (any user may join by key), or null. */
    public static synchronized Binder findMeet(String sessionKey) {
        for (Binder b : binders.values()) {
            if (b.alive && b.meet && sessionKey != null && sessionKey.equals(b.sessionKey)) {
                return b;
            }
        }
        return null;
    }

    public synchronized Binder createBinder(String topic) {
        if (me == null) {
            return null;
        }
        Binder b = new Binder();
        b.topic = topic;
        b.owner = me;
        b.members.add(new Member(me, MEMBER_ACCEPTED));
        b.feeds.add(new Feed(FEED_BINDER_CREATE, me, topic));
        binders.put(b.id, b);
        changed(b);
        return b;
    }

    public synchronized Binder createMeet(String topic) {
        if (me == null) {
            return null;
        }
        Binder b = new Binder();
        b.topic = topic;
        b.owner = me;
        b.meet = true;
        b.sessionKey = String.valueOf(100000000L + (long) (Math.random() * 899999999L));
        b.members.add(new Member(me, MEMBER_ACCEPTED));
        binders.put(b.id, b);
        return b;
    }

    /** Starts a conversation between the logged-in user and the given users. */
    public synchronized Binder startConversation(List<User> others) {
        if (me == null) {
            return null;
        }
        Binder b = new Binder();
        b.owner = me;
        b.conversation = true;
        b.members.add(new Member(me, MEMBER_ACCEPTED));
        for (User u : others) {
            if (b.member(u) == null) {
                b.members.add(new Member(u, MEMBER_ACCEPTED));
            }
        }
        b.feeds.add(new Feed(FEED_BINDER_CREATE, me, null));
        binders.put(b.id, b);
        changed(b);
        return b;
    }

    /** The logged-in user's conversations whose members are exactly the given users. */
    public synchronized List<Binder> findConversations(Set<User> members) {
        List<Binder> list = new ArrayList<>();
        for (Binder b : getBinders()) {
            Set<User> set = new HashSet<>();
            for (Member m : b.members) {
                set.add(m.user);
            }
            if (b.conversation && set.equals(members)) {
                list.add(b);
            }
        }
        return list;
    }

    /** Enters a meet binder by its key: the user becomes a member of it. */
    public synchronized void joinMeetBinder(Binder meet) {
        if (me != null && meet.member(me) == null) {
            meet.members.add(new Member(me, MEMBER_ACCEPTED));
        }
    }

    /** The owner deletes the binder; any other member leaves it. */
    public synchronized int deleteBinder(Binder b) {
        if (me == null || b == null || b.member(me) == null) {
            return ERROR_NOT_FOUND;
        }
        if (b.owner == me) {
            b.alive = false;
        } else {
            b.members.remove(b.member(me));
        }
        b.updatedTime = now();
        changed(b);
        return 0;
    }

    /** Adds users as pending members; refused past the owner's board users limit. */
    public synchronized int invite(Binder b, List<User> invitees) {
        if (me == null || b == null || !b.alive || b.member(me) == null) {
            return ERROR_NOT_FOUND;
        }
        List<User> added = new ArrayList<>();
        for (User u : invitees) {
            if (b.member(u) == null && !added.contains(u)) {
                added.add(u);
            }
        }
        long max = b.meet ? 0 : b.owner.boardUsersMax;
        if (max > 0 && b.members.size() + added.size() > max) {
            return ERROR_LIMIT;
        }
        for (User u : added) {
            b.members.add(new Member(u, b.meet ? MEMBER_ACCEPTED : MEMBER_PENDING));
            b.feeds.add(new Feed(FEED_MEMBER_INVITE, me, displayName(u)));
        }
        b.updatedTime = now();
        changed(b);
        return 0;
    }

    public synchronized void setMuted(Binder b, boolean muted) {
        Member m = b == null || me == null ? null : b.member(me);
        if (m != null) {
            m.muted = muted;
            changed(b);
        }
    }

    /** Writes my read time; a pending invitee who reads the binder has accepted it. */
    public synchronized void markRead(Binder b) {
        Member m = b == null || me == null ? null : b.member(me);
        if (m != null) {
            m.readTime = now();
            m.status = MEMBER_ACCEPTED;
            changed(b);
        }
    }

    /** Others' feeds after my read time. */
    public synchronized int unreadCount(Binder b) {
        Member m = b == null || me == null ? null : b.member(me);
        if (m == null) {
            return 0;
        }
        int count = 0;
        for (Feed f : b.feeds) {
            if (f.actor != me && f.time > m.readTime) {
                count++;
            }
        }
        return count;
    }

    public synchronized void setTags(Binder b, Map<String, String> tags) {
        if (b == null || tags == null) {
            return;
        }
        b.tags.putAll(tags);
        b.updatedTime = now();
        changed(b);
    }

    public synchronized Feed addComment(Binder b, String text) {
        Member m = b == null || me == null ? null : b.member(me);
        if (m == null) {
            return null;
        }
        Feed f = new Feed(FEED_COMMENT, me, text);
        b.feeds.add(f);
        m.status = MEMBER_ACCEPTED;
        m.readTime = f.time;
        b.updatedTime = f.time;
        changed(b);
        return f;
    }

    public synchronized FileRecord addFile(Binder b, String folder, String name, String path) {
        if (b == null || me == null || b.member(me) == null) {
            return null;
        }
        FileRecord file = new FileRecord(folder, name, path);
        b.files.add(file);
        b.feeds.add(new Feed(FEED_FILE_UPLOAD, me, name));
        b.updatedTime = now();
        changed(b);
        return file;
    }

    /** Tells every client whose user the binder concerns that it was created, updated or deleted. */
    public static synchronized void changed(Binder b) {
        for (MxBinderSdk client : new ArrayList<>(clients)) {
            client.tell(b);
        }
    }

    private void changedAll() {
        for (Binder b : getBinders()) {
            changed(b);
        }
    }

    private void tell(Binder b) {
        if (me == null) {
            return;
        }
        boolean visible = b.alive && b.member(me) != null;
        boolean wasKnown = known.contains(b.id);
        List<Binder> list = new ArrayList<>();
        list.add(b);
        for (BinderListener l : new ArrayList<>(listeners)) {
            if (visible && !wasKnown) {
                l.onBindersCreated(list);
            } else if (visible) {
                l.onBindersUpdated(list);
            } else if (wasKnown) {
                l.onBindersDeleted(list);
            }
        }
        if (visible) {
            known.add(b.id);
        } else {
            known.remove(b.id);
        }
    }

    public static String displayName(User u) {
        String name = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        if (!name.isEmpty()) {
            return name;
        }
        return u.uniqueId != null ? u.uniqueId : u.email;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
