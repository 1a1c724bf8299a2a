/*
 * Stand-in for androidx.databinding.DataBindingComponent (AndroidX data-binding runtime, not
 * served by the registry). The data-binding compiler generates this interface with one getter per
 * class of binding adapters; this app declares none, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
