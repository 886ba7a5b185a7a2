/*
 * Holds the name of this package's custom C2D_MESSAGE permission.
 */
package com.bririlix.kuangyiwei.bikedashboard;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.bririlix.kuangyiwei.bikedashboard.permission.C2D_MESSAGE";
    }
}
