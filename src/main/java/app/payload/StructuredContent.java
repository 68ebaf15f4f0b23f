package app.payload;

import app.chat.ActionCard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A message's structured content: its type ("select", "video_call_select", "rich_link",
 * "template", "carousel") and the card it describes.
 */
public final class StructuredContent {
    public final Object type;
    public final Object card;
    /** The cards of a carousel (structured content "items", each an ActionCard); null without them. */
    public final Object items;

    public StructuredContent(JSONObject structuredContent) {
        this.type = structuredContent.optString("type");
        this.card = new ActionCard(structuredContent);
        JSONArray cards = structuredContent.optJSONArray("items");
        ArrayList<ActionCard> list = null;
        if (cards != null) {
            list = new ArrayList<>();
            for (int i = 0; i < cards.length(); i++) {
                list.add(new ActionCard(cards.optJSONObject(i)));
            }
        }
        this.items = list;
    }
}
