/*
 * Holds a 4x4 float matrix; getMatrix returns the live array, so callers write into the matrix
 * itself.
 */
package com.bririlix.kuangyiwei.bikedashboard.sensors;

/**
 * A 4x4 float matrix in row-major order, starting as the identity.
 */
public class MatrixF4x4 {
    public float[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    public float[] getMatrix() {
        return matrix;
    }
}
