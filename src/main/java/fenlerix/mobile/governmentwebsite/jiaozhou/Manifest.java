/*
 * Holds permission name strings as constants, grouped under a nested permission class.
 */
package fenlerix.mobile.governmentwebsite.jiaozhou;

public final class Manifest {
    public static final class permission {
        public static final String DELETE_PACKAGES="android.permission.DELETE_PACKAGES";

    }
}
