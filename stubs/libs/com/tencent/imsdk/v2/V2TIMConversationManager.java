// Stand-in for the Tencent IM SDK (V2TIM): the conversation list, kept in memory.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    static final V2TIMConversationManager INSTANCE = new V2TIMConversationManager();
    private final IMStore store = IMStore.get();

    protected V2TIMConversationManager() {}

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !store.conversationListeners.contains(listener)) store.conversationListeners.add(listener);
    }

    public void removeConversationListener(V2TIMConversationListener listener) { store.conversationListeners.remove(listener); }

    /** Pinned first, then by last activity; nextSeq is the index to continue from. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        List<V2TIMConversation> all = new ArrayList<>(store.current.conversations.values());
        all.sort((a, b) -> a.isPinned != b.isPinned ? (a.isPinned ? -1 : 1) : Long.compare(b.orderKey, a.orderKey));
        // nextSeq is read here as a plain index into the sorted list, whereas the SDK treats it as
        // an opaque cursor that callers start at 0 and then pass back from each result's
        // getNextSeq. For example, 12 conversations with nextSeq 10 and count 5 give from 10, to
        // 12, nextSeq 12 and isFinished true.
        int from = (int) Math.min(nextSeq, all.size());
        int to = Math.min(from + Math.max(count, 0), all.size());
        V2TIMConversationResult r = new V2TIMConversationResult();
        r.conversationList = new ArrayList<>(all.subList(from, to));
        r.nextSeq = to;
        r.isFinished = to >= all.size();
        store.succeed(callback, r);
    }

    /** An id with no messages yet gives a new, empty conversation (not listed until it has one). */
    public void getConversation(String conversationID, V2TIMValueCallback<V2TIMConversation> callback) {
        V2TIMConversation c = store.current.conversations.get(conversationID);
        if (c == null) c = store.emptyConversation(conversationID);
        if (c == null) store.fail(callback, IMStore.ERR_NOT_FOUND, "conversation not found");
        else store.succeed(callback, c);
    }

    public void setConversationCustomData(String conversationID, String customData, V2TIMCallback callback) {
        V2TIMConversation c = store.current.conversations.get(conversationID);
        if (c == null) {
            c = store.emptyConversation(conversationID);
            if (c == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "conversation not found"); return; }
            store.current.conversations.put(conversationID, c);
        }
        c.customData = customData;
        store.notifyConversationChanged(c);
        store.succeed(callback);
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        store.current.conversations.remove(conversationID);
        store.current.messages.remove(conversationID);
        List<String> ids = new ArrayList<>();
        ids.add(conversationID);
        store.post(() -> { for (V2TIMConversationListener l : store.conversationListeners) l.onConversationDeleted(ids); });
        store.succeed(callback);
    }

    public void setConversationDraft(String conversationID, String draftText, V2TIMCallback callback) {
        V2TIMConversation c = store.current.conversations.get(conversationID);
        if (c == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "conversation not found"); return; }
        c.draftText = draftText;
        c.draftTimestamp = draftText == null ? 0 : store.now();
        store.notifyConversationChanged(c);
        store.succeed(callback);
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        V2TIMConversation c = store.current.conversations.get(conversationID);
        if (c == null) { store.fail(callback, IMStore.ERR_NOT_FOUND, "conversation not found"); return; }
        c.isPinned = isPinned;
        store.notifyConversationChanged(c);
        store.succeed(callback);
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        store.succeed(callback, store.totalUnread());
    }
}
