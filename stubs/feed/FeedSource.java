// Stand-in for an unidentified library's feed source (only handed to ContentHolder's constructor).
package feed;

public interface FeedSource {
}
