package androidx.databinding;

/**
 * The component interface the runtime names but does not ship; an Android build generates it.
 * The app's binding adapters are all static, so it declares no getters.
 */
public interface DataBindingComponent {
}
