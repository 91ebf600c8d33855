package src.schimi.dsotimer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
