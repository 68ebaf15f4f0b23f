// Stand-in for an unidentified library's settings value (what passport.export.ValueHolder holds).
package config;

public final class Settings {
}
