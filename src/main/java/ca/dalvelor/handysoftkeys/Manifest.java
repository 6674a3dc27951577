/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package ca.dalvelor.handysoftkeys;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ca.dalvelor.handysoftkeys.permission.C2D_MESSAGE";
    }
}
