// Stand-in for androidx.databinding's runtime (databinding-runtime is not served here):
// the component that generated bindings pass along. This project declares no binding adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
