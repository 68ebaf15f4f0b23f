/*
 * Reads an action card from a JSON object into public fields, along with its optional list of
 * ActionItem entries. toString prints every field on its own line. A missing string key becomes
 * null, except that a missing webview_height becomes "full". A missing boolean becomes false.
 */
package app.chat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionCard {
    public final String attachmentUuid;
    public final boolean disableTextInput;
    public final boolean centerItems;
    public final String subtitle;
    public final String target;
    public final String title;
    public final String url;
    public final String urlText;
    public final String webViewHeight;
    public boolean autoOpenWebView;
    /**
     * Holds raw ActionItem objects. It stays null, not empty, when the JSON has no "items" array,
     * so readers must check for null before iterating.
     */
    public ArrayList items;

    public ActionCard(JSONObject jsonObject) {
        this.title = jsonObject.optString("title", null);
        this.subtitle = jsonObject.optString("subtitle", null);
        this.url = jsonObject.optString("url", null);
        this.urlText = jsonObject.optString("url_text", null);
        this.attachmentUuid = jsonObject.optString("attachment_uuid", null);
        this.disableTextInput = jsonObject.optBoolean("disable_text_input");
        this.centerItems = jsonObject.optBoolean("center_items");
        this.target = jsonObject.optString("target", null);
        // The same "full" default is applied again for each item's own webview_height.
        this.webViewHeight = jsonObject.optString("webview_height", "full");
        this.autoOpenWebView = jsonObject.optBoolean("auto_open_webview");
        JSONArray itemsArray = jsonObject.optJSONArray("items");
        if (itemsArray != null) {
            this.items = new ArrayList();
            // Items keep the JSON array's order. Each item copies only title, type, url, uuid,
            // target and webview_height, so inReplyToUuid is left null.
            for (int i = 0; i < itemsArray.length(); i++) {
                JSONObject itemJson = itemsArray.optJSONObject(i);
                ActionItem actionItem = new ActionItem();
                actionItem.title = itemJson.optString("title", null);
                actionItem.type = itemJson.optString("type", null);
                actionItem.url = itemJson.optString("url", null);
                actionItem.uuid = itemJson.optString("uuid", null);
                actionItem.target = itemJson.optString("target", null);
                actionItem.webViewHeight = itemJson.optString("webview_height", "full");
                this.items.add(actionItem);
            }
        }
    }

    @Override
    public final String toString() {
        // The items print through each ActionItem's toString by way of String.valueOf, which gives
        // "null" when there is no items list.
        return "\ntitle: " + this.title + "\nsubtitle: " + this.subtitle + "\nurl: " + this.url + "\nurlText: " + this.urlText + "\nattachmentUuid: " + this.attachmentUuid + "\nisTextInputDisabled: " + this.disableTextInput + "\nisStructuredMessageCenterItems: " + this.centerItems + "\nstructuredContentItems: " + String.valueOf(this.items) + "\ntarget: " + this.target + "\nwebViewHeight: " + this.webViewHeight+ "\nautoOpenWebView: " + this.autoOpenWebView;
    }
}
