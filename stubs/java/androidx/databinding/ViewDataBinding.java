// Stand-in for the androidx data binding runtime, written for this project: the base of the
// generated binding classes, holding the root view of the bound layout.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
