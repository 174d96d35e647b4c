/*
 * Stand-in for Xiaomi push (com.xiaomi.mipush.sdk is not served here): a push message.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Only five fields are kept here; the real message also carries others, such as its message id and
 * description.
 */
public class MiPushMessage implements Serializable {
    private final String title;
    private final String content;
    private final String topic;
    private final String alias;
    private final HashMap<String, String> extra;

    public MiPushMessage(String title, String content, String topic, String alias, Map<String, String> extra) {
        this.title = title;
        this.content = content;
        this.topic = topic;
        this.alias = alias;
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<>(extra);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", content=" + content + ", topic=" + topic + ", alias=" + alias
                + ", extra=" + extra + "}";
    }
}
