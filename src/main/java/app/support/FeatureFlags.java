/*
 * ENABLED parses the literal "true", so it is always true.
 */
package app.support;

public final class FeatureFlags {

    public static final boolean ENABLED =
            Boolean.parseBoolean("true");
}
