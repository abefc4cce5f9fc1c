/*
 * Holds the app's map-receive permission name as a shared constant.
 */
package ncnu.csie.viplab.sunmoonlake;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "ncnu.viplab.permission.MAPS_RECEIVE";
    }
}
