/*
 * Stand-in for the NetEase IM SDK's client core and its server (not served): the in-process message
 * store behind NIMClient.getService. It answers AuthService, AuthServiceObserver, MsgService,
 * MsgServiceObserve, UserService and UserServiceObserve:
 * - the logged-in account is the one login (or NIMClient.config's auto login) gave; each account has
 *   its own messages;
 * - a sent message is stored in the session of the account it is sent to; the recent-contact list,
 *   its digests (the latest message) and the unread counts are computed from what is stored;
 * - observers the app registers are called on the main thread when the store changes, and the
 *   answers of futures are posted to the main thread;
 * - user info set by updateUserInfo is what getUserInfo/fetchUserInfo return;
 * - an incoming message (outside the open chat) gets a status-bar notification built with the
 *   app's SDKOptions (StatusBarNotificationConfig, MessageNotifierCustomization).
 * The static methods deliver, deliverCustom, revoke, putUserInfo and changeStatus play the other
 * side (the IM server) for tests and the start runner.
 */
package com.netease.nimlib.store;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.UserServiceObserve;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps in memory, within this one process, what the IM service would hold: a box of messages and
 * recent-contact snapshots for each account, a user-info map and the observer lists. All of it is
 * changed under the instance lock, and observers are called only after that lock is released.
 * Unlike the NetEase SDK, nothing goes over a network. Login and auto login succeed for any
 * non-empty account and token with no server check. A sent message is stored only in the sender's
 * own box, never in the recipient's. fetchUserInfo answers only accounts already set here. Recent
 * entries have final fields and are replaced rather than changed, so a snapshot handed to an
 * observer stays as it was.
 */
public final class MessageStore implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve,
        UserService, UserServiceObserve {

    private static final MessageStore INSTANCE = new MessageStore();
    private static final String CHANNEL_ID = "nim_message";

    public static MessageStore get() {
        return INSTANCE;
    }

    private Context context;
    private LoginInfo autoLogin;
    private SDKOptions options;
    private MsgAttachmentParser parser;
    private String account;
    private StatusCode status = StatusCode.UNLOGIN;
    /** The session whose chat screen is open: its messages are read at once. */
    private String chattingAccount;
    private final Map<String, Box> boxes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<RevokeMsgNotification>> revokeObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<RecentContact>>> recentObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<NimUserInfo>>> userObservers = new CopyOnWriteArrayList<>();
    private Handler handler;

    private MessageStore() {
    }

    /** One account's messages (in the order stored) and recent contacts (by session id). */
    private static final class Box {
        final List<Msg> messages = new ArrayList<>();
        final Map<String, Recent> recents = new HashMap<>();
    }

    // ---- set-up (NIMClient) ----

    public synchronized void config(Context context, LoginInfo loginInfo, SDKOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.autoLogin = loginInfo;
        this.options = options;
    }

    public void initSDK() {
        LoginInfo info;
        synchronized (this) {
            info = autoLogin;
        }
        if (valid(info)) {
            synchronized (this) {
                account = info.getAccount();
            }
            changeStatusTo(StatusCode.LOGINED);
        }
    }

    // ---- AuthService / AuthServiceObserver ----

    @Override
    public InvocationFuture<LoginInfo> login(LoginInfo info) {
        Result<LoginInfo> result = new Result<>();
        if (!valid(info)) {
            return result.fail(ResponseCode.RES_EUNAUTHORIZED);
        }
        synchronized (this) {
            account = info.getAccount();
        }
        changeStatusTo(StatusCode.LOGINED);
        return result.succeed(info);
    }

    @Override
    public void logout() {
        changeStatusTo(StatusCode.UNLOGIN);
    }

    @Override
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        register(statusObservers, observer, register);
    }

    private void changeStatusTo(StatusCode code) {
        synchronized (this) {
            if (code == StatusCode.UNLOGIN || code.wontAutoLogin()) {
                account = null;
                chattingAccount = null;
            }
            if (status == code) {
                return;
            }
            status = code;
        }
        dispatch(statusObservers, code);
    }

    // ---- MsgService ----

    @Override
    public synchronized void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        this.parser = parser;
    }

    /** Used by MessageBuilder: a message from the logged-in account, not stored yet. */
    public synchronized IMMessage newOutgoing(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type,
                                              String content, MsgAttachment attachment) {
        return new Msg(sessionId, sessionType, type, content, attachment, account, MsgDirectionEnum.Out);
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        Result<Void> result = new Result<>();
        Recent recent;
        synchronized (this) {
            Box box = box();
            if (box == null || !(message instanceof Msg)) {
                return result.fail(ResponseCode.RES_ENONEXIST_LOGIN);
            }
            Msg msg = (Msg) message;
            msg.fromAccount = account;
            msg.direct = MsgDirectionEnum.Out;
            msg.time = System.currentTimeMillis();
            if (!box.messages.contains(msg)) {
                box.messages.add(msg);
            }
            recent = touch(box, msg, false);
        }
        dispatch(recentObservers, Collections.<RecentContact>singletonList(recent));
        return result.succeed(null);
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        Box box = box();
        int total = 0;
        if (box != null) {
            for (Recent recent : box.recents.values()) {
                total += recent.unreadCount;
            }
        }
        return total;
    }

    @Override
    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        Recent cleared;
        synchronized (this) {
            Box box = box();
            Recent recent = box == null ? null : box.recents.get(account);
            if (recent == null || recent.unreadCount == 0) {
                return;
            }
            cleared = new Recent(recent, 0);
            box.recents.put(account, cleared);
        }
        dispatch(recentObservers, Collections.<RecentContact>singletonList(cleared));
    }

    @Override
    public synchronized List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        List<IMMessage> found = new ArrayList<>();
        Box box = box();
        if (box == null || uuids == null) {
            return found;
        }
        for (String uuid : uuids) {
            Msg msg = find(box, uuid);
            if (msg != null) {
                found.add(msg);
            }
        }
        return found;
    }

    @Override
    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        Result<List<RecentContact>> result = new Result<>();
        synchronized (this) {
            Box box = box();
            if (box == null) {
                return result.fail(ResponseCode.RES_ENONEXIST_LOGIN);
            }
            List<Recent> recents = new ArrayList<>(box.recents.values());
            // Newest conversation first.
            Collections.sort(recents, (a, b) -> Long.compare(b.time, a.time));
            return result.succeed(new ArrayList<RecentContact>(recents));
        }
    }

    @Override
    public synchronized void deleteRecentContact(RecentContact recent) {
        Box box = box();
        if (box != null && recent != null) {
            box.recents.remove(recent.getContactId());
        }
    }

    @Override
    public synchronized void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        Box box = box();
        if (box == null) {
            return;
        }
        for (int i = box.messages.size() - 1; i >= 0; i--) {
            if (box.messages.get(i).sessionId.equals(account)) {
                box.messages.remove(i);
            }
        }
    }

    /** The session's messages, oldest first (for the chat screen). */
    public synchronized List<IMMessage> messagesOf(String sessionId) {
        List<IMMessage> list = new ArrayList<>();
        Box box = box();
        if (box != null) {
            for (Msg msg : box.messages) {
                if (msg.sessionId.equals(sessionId)) {
                    list.add(msg);
                }
            }
        }
        return list;
    }

    @Override
    public void setChattingAccount(String sessionId, SessionTypeEnum sessionType) {
        synchronized (this) {
            chattingAccount = sessionId;
        }
        if (sessionId != null) {
            clearUnreadCount(sessionId, SessionTypeEnum.P2P);
        }
    }

    /** Stores a tip (e.g. "message recalled") in a session and reports it like a received message. */
    public IMMessage insertTip(String sessionId, String fromAccount, MsgDirectionEnum direct, String content) {
        Msg tip;
        Recent recent;
        synchronized (this) {
            Box box = box();
            if (box == null) {
                return null;
            }
            tip = new Msg(sessionId, SessionTypeEnum.P2P, MsgTypeEnum.tip, content, null, fromAccount, direct);
            box.messages.add(tip);
            recent = touch(box, tip, false);
        }
        dispatch(receiveObservers, Collections.<IMMessage>singletonList(tip));
        dispatch(recentObservers, Collections.<RecentContact>singletonList(recent));
        return tip;
    }

    // ---- MsgServiceObserve ----

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveObservers, observer, register);
    }

    @Override
    public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
        register(revokeObservers, observer, register);
    }

    @Override
    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        register(recentObservers, observer, register);
    }

    // ---- UserService / UserServiceObserve ----

    @Override
    public InvocationFuture<Void> updateUserInfo(Map<UserInfoFieldEnum, Object> fields) {
        Result<Void> result = new Result<>();
        String self;
        synchronized (this) {
            self = account;
        }
        if (self == null) {
            return result.fail(ResponseCode.RES_ENONEXIST_LOGIN);
        }
        setUser(self, fields);
        return result.succeed(null);
    }

    @Override
    public synchronized InvocationFuture<List<NimUserInfo>> fetchUserInfo(List<String> accounts) {
        List<NimUserInfo> found = new ArrayList<>();
        if (accounts != null) {
            for (String a : accounts) {
                User user = users.get(a);
                if (user != null) {
                    found.add(user);
                }
            }
        }
        return new Result<List<NimUserInfo>>().succeed(found);
    }

    @Override
    public synchronized NimUserInfo getUserInfo(String account) {
        return users.get(account);
    }

    @Override
    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
        register(userObservers, observer, register);
    }

    private void setUser(String userAccount, Map<UserInfoFieldEnum, Object> fields) {
        User user;
        synchronized (this) {
            User old = users.get(userAccount);
            String name = old == null ? null : old.name;
            String avatar = old == null ? null : old.avatar;
            for (Map.Entry<UserInfoFieldEnum, Object> field : fields.entrySet()) {
                String value = field.getValue() == null ? null : String.valueOf(field.getValue());
                if (field.getKey() == UserInfoFieldEnum.Name) {
                    name = value;
                } else if (field.getKey() == UserInfoFieldEnum.AVATAR) {
                    avatar = value;
                }
            }
            user = new User(userAccount, name, avatar);
            users.put(userAccount, user);
        }
        dispatch(userObservers, Collections.<NimUserInfo>singletonList(user));
    }

    // ---- the other side (tests, start runner) ----

    /** A message from another account arrives in its P2P session. Needs a logged-in account. */
    public static IMMessage deliver(String fromAccount, MsgTypeEnum type, String content, MsgAttachment attachment) {
        return INSTANCE.receive(fromAccount, type, content, attachment);
    }

    /** A custom message arrives as JSON; the parser registered by the app turns it into the attachment. */
    public static IMMessage deliverCustom(String fromAccount, String attachJson) {
        MsgAttachmentParser p;
        synchronized (INSTANCE) {
            p = INSTANCE.parser;
        }
        if (p == null) {
            throw new IllegalStateException("no custom attachment parser registered");
        }
        return INSTANCE.receive(fromAccount, MsgTypeEnum.custom, null, p.parse(attachJson));
    }

    /** The message is recalled: removed from the store, and revoke observers are told. */
    public static boolean revoke(String uuid) {
        return INSTANCE.revokeMessage(uuid);
    }

    /** Another account's name and avatar, as the IM server would know them. */
    public static void putUserInfo(String account, String name, String avatar) {
        Map<UserInfoFieldEnum, Object> fields = new HashMap<>();
        fields.put(UserInfoFieldEnum.Name, name);
        fields.put(UserInfoFieldEnum.AVATAR, avatar);
        INSTANCE.setUser(account, fields);
    }

    /** The login state changes (e.g. KICKOUT: logged in elsewhere). */
    public static void changeStatus(StatusCode code) {
        INSTANCE.changeStatusTo(code);
    }

    private IMMessage receive(String fromAccount, MsgTypeEnum type, String content, MsgAttachment attachment) {
        Msg msg;
        Recent recent;
        boolean chatting;
        synchronized (this) {
            Box box = box();
            if (box == null) {
                throw new IllegalStateException("no IM account logged in");
            }
            msg = new Msg(fromAccount, SessionTypeEnum.P2P, type, content, attachment, fromAccount, MsgDirectionEnum.In);
            box.messages.add(msg);
            chatting = fromAccount.equals(chattingAccount);
            recent = touch(box, msg, !chatting && type != MsgTypeEnum.tip);
        }
        dispatch(receiveObservers, Collections.<IMMessage>singletonList(msg));
        dispatch(recentObservers, Collections.<RecentContact>singletonList(recent));
        if (!chatting) {
            notifyStatusBar(msg, false);
        }
        return msg;
    }

    private boolean revokeMessage(String uuid) {
        Msg msg;
        boolean chatting;
        synchronized (this) {
            Box box = box();
            msg = box == null ? null : find(box, uuid);
            if (msg == null) {
                return false;
            }
            box.messages.remove(msg);
            chatting = msg.sessionId.equals(chattingAccount);
        }
        dispatch(revokeObservers, new RevokeMsgNotification(msg, msg.fromAccount));
        Recent recent = null;
        synchronized (this) {
            Box box = box();
            Recent old = box == null ? null : box.recents.get(msg.sessionId);
            if (old != null && uuid.equals(old.recentMessageId)) {
                // The digest falls back to the latest message still stored.
                Msg last = null;
                for (Msg m : box.messages) {
                    if (m.sessionId.equals(msg.sessionId)) {
                        last = m;
                    }
                }
                if (last != null) {
                    recent = new Recent(last, old.unreadCount);
                    box.recents.put(msg.sessionId, recent);
                }
            }
        }
        if (recent != null) {
            dispatch(recentObservers, Collections.<RecentContact>singletonList(recent));
        }
        if (!chatting && msg.direct == MsgDirectionEnum.In) {
            notifyStatusBar(msg, true);
        }
        return true;
    }

    // ---- helpers ----

    private static boolean valid(LoginInfo info) {
        return info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
    }

    /** The logged-in account's box, or null when logged out. Call with the lock held. */
    private Box box() {
        if (account == null) {
            return null;
        }
        Box box = boxes.get(account);
        if (box == null) {
            box = new Box();
            boxes.put(account, box);
        }
        return box;
    }

    private static Msg find(Box box, String uuid) {
        for (Msg msg : box.messages) {
            if (msg.uuid.equals(uuid)) {
                return msg;
            }
        }
        return null;
    }

    /** The session's recent contact now shows msg; its unread count grows by one when countUnread. */
    private static Recent touch(Box box, Msg msg, boolean countUnread) {
        Recent old = box.recents.get(msg.sessionId);
        int unread = (old == null ? 0 : old.unreadCount) + (countUnread ? 1 : 0);
        Recent recent = new Recent(msg, unread);
        box.recents.put(msg.sessionId, recent);
        return recent;
    }

    private static <T> void register(List<T> observers, T observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (!register) {
            observers.remove(observer);
        } else if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** Calls the observers on the main thread (at once when already on it). */
    private <T> void dispatch(List<Observer<T>> observers, final T value) {
        if (observers.isEmpty()) {
            return;
        }
        final List<Observer<T>> targets = new ArrayList<>(observers);
        Runnable call = () -> {
            for (Observer<T> observer : targets) {
                observer.onEvent(value);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            handler().post(call);
        }
    }

    private void notifyStatusBar(IMMessage msg, boolean revoked) {
        Context ctx;
        SDKOptions opts;
        synchronized (this) {
            ctx = context;
            opts = options;
        }
        if (ctx == null || opts == null || opts.statusBarNotificationConfig == null) {
            return;
        }
        StatusBarNotificationConfig config = opts.statusBarNotificationConfig;
        String nick = msg.getFromAccount();
        UserInfo user = opts.userInfoProvider != null ? opts.userInfoProvider.getUserInfo(nick) : getUserInfo(nick);
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            nick = user.getName();
        }
        String text = null;
        String ticker = null;
        MessageNotifierCustomization custom = opts.messageNotifierCustomization;
        if (custom != null) {
            text = revoked ? custom.makeRevokeMsgTip(msg.getFromAccount(), msg) : custom.makeNotifyContent(nick, msg);
            ticker = revoked ? null : custom.makeTicker(nick, msg);
        }
        if (text == null) {
            text = revoked ? "撤回了一条消息"
                    : msg.getMsgType() == MsgTypeEnum.text ? msg.getContent() : "[" + msg.getMsgType().name() + "]";
        }
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ctx);
        }
        int id = msg.getSessionId().hashCode();
        builder.setContentTitle(nick)
                .setContentText(text)
                .setWhen(msg.getTime())
                .setAutoCancel(true)
                .setSmallIcon(config.notificationSmallIconId != 0 ? config.notificationSmallIconId
                        : android.R.drawable.stat_notify_chat);
        if (ticker != null) {
            builder.setTicker(ticker);
        }
        if (config.ledOnMs > 0 && config.ledOffMs > 0) {
            builder.setLights(config.ledARGB, config.ledOnMs, config.ledOffMs);
        }
        if (!TextUtils.isEmpty(config.notificationSound)) {
            builder.setSound(Uri.parse(config.notificationSound));
        }
        if (config.notificationEntrance != null) {
            Intent intent = new Intent(ctx, config.notificationEntrance);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(PendingIntent.getActivity(ctx, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(CHANNEL_ID, id, builder.build());
    }

    // ---- what the store keeps ----

    /** A stored message. */
    public static final class Msg implements IMMessage {
        private final String uuid = UUID.randomUUID().toString();
        private final String sessionId;
        private final SessionTypeEnum sessionType;
        private final MsgTypeEnum msgType;
        private final String content;
        private final MsgAttachment attachment;
        private String fromAccount;
        private MsgDirectionEnum direct;
        private long time = System.currentTimeMillis();
        private String pushContent;
        private transient Map<String, Object> pushPayload;

        Msg(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum msgType, String content,
            MsgAttachment attachment, String fromAccount, MsgDirectionEnum direct) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.msgType = msgType;
            this.content = content;
            this.attachment = attachment;
            this.fromAccount = fromAccount;
            this.direct = direct;
        }

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return direct;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public String getPushContent() {
            return pushContent;
        }

        @Override
        public void setPushContent(String pushContent) {
            this.pushContent = pushContent;
        }

        @Override
        public Map<String, Object> getPushPayload() {
            return pushPayload;
        }

        @Override
        public void setPushPayload(Map<String, Object> pushPayload) {
            this.pushPayload = pushPayload;
        }
    }

    /** A snapshot of one conversation: its latest message and unread count. */
    private static final class Recent implements RecentContact {
        final String contactId;
        final String fromAccount;
        final MsgTypeEnum msgType;
        final String content;
        final MsgAttachment attachment;
        final long time;
        final String recentMessageId;
        final int unreadCount;

        Recent(Msg last, int unreadCount) {
            this.contactId = last.sessionId;
            this.fromAccount = last.fromAccount;
            this.msgType = last.msgType;
            this.content = last.content;
            this.attachment = last.attachment;
            this.time = last.time;
            this.recentMessageId = last.uuid;
            this.unreadCount = unreadCount;
        }

        Recent(Recent other, int unreadCount) {
            this.contactId = other.contactId;
            this.fromAccount = other.fromAccount;
            this.msgType = other.msgType;
            this.content = other.content;
            this.attachment = other.attachment;
            this.time = other.time;
            this.recentMessageId = other.recentMessageId;
            this.unreadCount = unreadCount;
        }

        @Override
        public String getContactId() {
            return contactId;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public int getUnreadCount() {
            return unreadCount;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String getRecentMessageId() {
            return recentMessageId;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }
    }

    /** An account's name and avatar. */
    private static final class User implements NimUserInfo {
        final String account;
        final String name;
        final String avatar;

        User(String account, String name, String avatar) {
            this.account = account;
            this.name = name;
            this.avatar = avatar;
        }

        @Override
        public String getAccount() {
            return account;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }

    /** The answer of an asynchronous call, posted to the main thread once a callback is set. */
    private static final class Result<T> implements InvocationFuture<T> {
        private boolean success;
        private T value;
        private int code;

        Result<T> succeed(T value) {
            this.success = true;
            this.value = value;
            return this;
        }

        Result<T> fail(int code) {
            this.code = code;
            return this;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            INSTANCE.handler().post(() -> {
                if (success) {
                    callback.onSuccess(value);
                } else {
                    callback.onFailed(code);
                }
            });
        }
    }
}
