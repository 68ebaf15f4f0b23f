/*
 * Plain record of one conversation's summary. It is either left empty for the caller to fill in,
 * or parsed from a JSON object with lenient opt lookups, so missing keys give defaults rather than
 * exceptions.
 */
package app.chat;

import org.json.JSONObject;

public final class ConversationInfo {

    public String companySubtitle;
    public String uuid;
    public Long lastMessageAt;
    public String agentName;

    public String companyTitle;
    public String lastMessageSender;
    public String lastMessageText;

    public boolean closed;
    public int unreadCount;

    /**
     * Leaves every field at its default: strings and lastMessageAt null, closed false, unreadCount
     * 0.
     */
    public ConversationInfo() {
    }

    /**
     * Create a conversation from JSON
     *
     * @param conversation JSON object
     */
    public ConversationInfo(JSONObject conversation) {
        uuid = conversation.optString("uuid");
        JSONObject lastMessage = null;

        // Sender and text are set only when last_message is an object; otherwise both stay null.
        if (conversation.optJSONObject("last_message") != null) {
            lastMessage = conversation.optJSONObject("last_message");
            lastMessageSender = lastMessage.optString("sender");
            // A missing or JSON-null text becomes an empty string.
            lastMessageText = (lastMessage.has("text")
                    && !lastMessage.isNull("text")) ? lastMessage.optString(
                    "text") : "";
        }

        closed = conversation.optBoolean("closed");

        // optLong gives 0 for a missing key, so lastMessageAt is never null after this
        // constructor.
        lastMessageAt = conversation.optLong("last_message_at");

        JSONObject agent = conversation.optJSONObject("agent");
        // agentName is null when there is no agent object, but an agent without a name gives an
        // empty string.
        agentName = agent != null ? agent.optString("name") : null;

        unreadCount = conversation.optInt("unread_count");
    }
}
