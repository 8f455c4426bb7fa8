/*
 * Holds no state, and all its methods have empty bodies, so creating one or calling any method
 * does nothing.
 */
package com.velritro.android.ClassController;

import android.view.Surface;

class InputSurface {
    public InputSurface(Surface surface) {}

    public void makeCurrent() {}

    public void swapBuffers() {}

    public void setPresentationTime(long nsecs) {}

    public void release() {}
}
