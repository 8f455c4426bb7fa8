// Stand-in for the androidx data binding runtime, written for this project: the component that
// bindings are made with. The app's bindings use no binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
