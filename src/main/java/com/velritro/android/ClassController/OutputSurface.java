/*
 * Holds no state: every method body is empty and getSurface returns null, so callers get no
 * Surface to draw into.
 */
package com.velritro.android.ClassController;

import android.view.Surface;

class OutputSurface {
    public OutputSurface(int width, int height) {}

    public Surface getSurface() {
        return null;
    }

    public void makeCurrent() {}

    public void awaitNewImage() {}

    public void drawImage() {}

    public void release() {}
}
