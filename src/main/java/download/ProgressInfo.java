package download;

/**
 * Progress of a database download.
 */
public final class ProgressInfo {
    public final Integer downloadedBytes;
    public final Integer totalBytes;

    public ProgressInfo(int downloadedBytes, int totalBytes) {
        this.downloadedBytes = downloadedBytes;
        this.totalBytes = totalBytes;
    }

    /** Whole percent, 0 while the total is unknown. */
    public Integer getPercent() {
        return totalBytes <= 0 ? 0 : (int) (downloadedBytes * 100L / totalBytes);
    }
}
