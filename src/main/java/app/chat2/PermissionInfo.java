/*
 * Pairs a permission name with the string id of its rationale. nextCodePoint instead treats the
 * same two fields as an encoded string and a read cursor, advancing rationaleRes past each char it
 * reads.
 */
package app.chat2;

public final class PermissionInfo {
    public int rationaleRes;
    public String permission;

    public PermissionInfo(String permission, int rationaleRes) {
        this.permission = permission;
        this.rationaleRes = rationaleRes;
    }

    // Reads a value stored as 13-bit chunks in consecutive chars, starting at rationaleRes.
    public int nextCodePoint() {
        int index = rationaleRes;
        rationaleRes = index + 1;
        String str = permission;
        char charAt = str.charAt(index);
        char surrogateStart = '\ud800';
        if (charAt < surrogateStart) {
            return charAt;
        }

        int value = charAt & 0x1fff;
        int shift = 13;
        while (true) {
            int next = rationaleRes;
            rationaleRes = next + 1;
            charAt = str.charAt(next);
            if (charAt < surrogateStart) {
                return value | (charAt << shift);
            }
            value |= (charAt & 0x1fff) << shift;
            shift += 13;
            surrogateStart = '\ud800';
        }
    }

    public PermissionInfo() {
    }
}
