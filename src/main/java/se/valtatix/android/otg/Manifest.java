/*
 * Holds three permission-name string constants under the nested permission class, so code can
 * refer to them by field rather than by literal.
 */
package se.valtatix.android.otg;

public final class Manifest {

    public static final class permission {

        public static final String MAPS_RECEIVE = "se.tele10.android.activity.nextgen.MAPS_RECEIVE";
        public static final String C2D_MESSAGE = "se.tele10.android.permission.C2D_MESSAGE";
        public static final String PERMISSION_SYNC_PROGRESS = "se.tele10.android.PERMISSION_SYNC_PROGRESS";
    }

}
