/*
 * Keeps one process-wide, in-memory message list that callers replace wholesale and query for an
 * unread count. getMessages returns the live list itself, so a caller holding it sees later
 * setMessages contents.
 */
package com.alroza.xinfeng.ui.user;

import com.alroza.xinfeng.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息缓存
 */
public class MessageCache {

    /**
     * 单例持有器
     */
    static class SingletonHolder {
        static MessageCache INSTANCE = new MessageCache();
    }

    private List<Message> messages = null;

    private MessageCache() {
        messages = new ArrayList<>();
    }

    /**
     * 获取单例实例
     */
    public static MessageCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取消息列表
     */
    public List<Message> getMessages() {
        return messages;
    }

    /**
     * 获取未读消息数目
     */
    public int getUnreadCount() {
        int unreadCount = 0;
        // Any status other than 1 counts as unread, e.g. statuses 0, 1 and 2 give a count of 2.
        for (Message message : messages) {
            if (message.getStatus() != 1) {
                unreadCount++;
            }
        }
        return unreadCount;
    }

    /**
     * 设置消息列表
     */
    public void setMessages(List<Message> messageList) {
        // Clears and refills the same list rather than replacing it, so a null argument just
        // leaves it empty.
        messages.clear();
        if (messageList != null) {
            messages.addAll(messageList);
        }
    }
}
