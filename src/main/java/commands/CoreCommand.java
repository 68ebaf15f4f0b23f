package commands;

/**
 * A database command for the native core: its code, the database id and the folder.
 */
public final class CoreCommand {
    public final int code;
    public final String databaseId;
    public final String databasePath;

    public CoreCommand(int code, String databaseId, String databasePath) {
        this.code = code;
        this.databaseId = databaseId;
        this.databasePath = databasePath;
    }
}
