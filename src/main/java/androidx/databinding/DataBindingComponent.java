package androidx.databinding;

/**
 * The app's binding component, in the form a data-binding build generates: the app has no
 * instance binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
