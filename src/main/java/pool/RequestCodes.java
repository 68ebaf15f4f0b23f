package pool;

/**
 * Permission request codes of the chat SDK: 1 notifications, 2 fine location, 3 camera,
 * 4 write storage, 5 read storage, 6 read media images.
 */
public final class RequestCodes {
    private RequestCodes() {
    }

    /** Position of the request's permission in PermissionHelper.getPermissions. */
    public static int indexOf(int request) {
        return request - 1;
    }
}
