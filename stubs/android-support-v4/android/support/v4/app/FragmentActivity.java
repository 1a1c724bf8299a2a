/*
 * Stand-in for the support library's android.support.v4.app.FragmentActivity
 * (com.android.support:support-fragment), which the app does not use: it runs on AndroidX. Glide 3
 * names this type in its Glide.with(...) overloads, so javac needs it to choose among them; the
 * app's screens are AndroidX activities and never reach that overload.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
