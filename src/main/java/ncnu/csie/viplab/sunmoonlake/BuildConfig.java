package ncnu.csie.viplab.sunmoonlake;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
