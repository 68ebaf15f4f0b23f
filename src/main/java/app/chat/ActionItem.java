/*
 * A mutable holder for one action-card item, filled field by field by ActionCard, with a
 * multi-line toString used when the card is printed.
 */
package app.chat;

public final class ActionItem {
    public String url;
    public String inReplyToUuid;
    public String target;
    public String title;
    public String type;
    public String uuid;
    public String webViewHeight;

    @Override
    public final String toString() {
        return "\ntitle: " + this.title + "\ntype: " + this.type + "\nurl: " + this.url + "\nuuid: " + this.uuid + "\ninReplyToUuid: " + this.inReplyToUuid + "\ntarget: " + this.target + "\nwebViewHeight: " + this.webViewHeight;
    }
}
