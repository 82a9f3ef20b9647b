/*
 * Host side: Android's Matrix as Robolectric's legacy graphics plays it, with one difference that Android has:
 * matrix.set(matrix) keeps the matrix (Robolectric's legacy shadow resets it first and so copies an identity).
 * The app's crop screen (uCrop) sets its image matrix from itself on every change. Named in robolectric.properties.
 */
package com.belvezo.host;

import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyMatrix;

@Implements(Matrix.class)
public class MatrixShadow extends ShadowLegacyMatrix {
    @RealObject
    private Matrix self;

    @Implementation
    @Override
    protected void set(Matrix src) {
        if (src != self) {
            super.set(src);
        }
    }
}
