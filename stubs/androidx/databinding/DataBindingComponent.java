/*
 * Stand-in for androidx.databinding.DataBindingComponent of the data-binding runtime
 * (databinding-runtime, which ships with the Android Gradle plugin and is not served).
 * The layouts of this app declare no binding adapters, so the component holds nothing.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
