package app.payload;

import app.chat.ActionCard;

import org.json.JSONObject;

/**
 * A message's structured content: its type ("select", "video_call_select", "rich_link",
 * "template", "carousel") and the card it describes.
 */
public final class IssuerData {
    public final Object type;
    public final Object card;

    public IssuerData(JSONObject structuredContent) {
        this.type = structuredContent.optString("type");
        this.card = new ActionCard(structuredContent);
    }
}
