package co.dorvevio.tingkeling;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
