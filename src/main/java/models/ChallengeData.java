package models;

/**
 * The terminal-authentication challenge the core asks the caller to sign.
 */
public final class ChallengeData {
    public final int kind;
    public Object data;
    public Object auxPcd;
    public Object challengePicc;
    public Object hashPk;
    public Object idPicc;

    public ChallengeData(int kind) {
        this.kind = kind;
    }
}
