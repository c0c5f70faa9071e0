/*
 * Mirrors a host activity's lifecycle into Architecture Components by attaching a fragment with no
 * view whose callbacks dispatch matching Lifecycle events. After injectIfNeeded adds it, each
 * callback first notifies the optional listener (create, start and resume only), then calls
 * dispatch.
 */
package evrato;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;

public class ReportFragment extends Fragment {
    /**
     * The fixed tag lets injectIfNeeded find an instance that is already attached and skip adding
     * a second one.
     */
    private static final String REPORT_FRAGMENT_TAG = "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag";
    public LifecycleCallbacks listener;

    public interface LifecycleCallbacks {
        void onCreate();

        void onResume();

        void onStart();
    }

    // Adds a headless fragment to the activity so its lifecycle events can be forwarded.
    public static void injectIfNeeded(Activity activity) {
        FragmentManager baseFragmentManager = activity.getFragmentManager();
        if (baseFragmentManager.findFragmentByTag(REPORT_FRAGMENT_TAG) == null) {
            baseFragmentManager.beginTransaction().add(new ReportFragment(), REPORT_FRAGMENT_TAG).commit();
            // Applies the commit at once, so a repeated call immediately afterwards finds the tag
            // instead of adding a duplicate.
            baseFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.listener != null) {
            this.listener.onCreate();
        }
        dispatch(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.listener != null) {
            this.listener.onStart();
        }
        dispatch(Lifecycle.Event.ON_START);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.listener != null) {
            this.listener.onResume();
        }
        dispatch(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatch(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatch(Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatch(Lifecycle.Event.ON_DESTROY);
        // Cleared after the final dispatch so the fragment no longer holds the callbacks object.
        this.listener = null;
    }

    /**
     * An activity that is neither kind of owner, or whose lifecycle is not a LifecycleRegistry,
     * receives nothing; a null activity fails both instanceof checks.
     */
    public final void dispatch(Lifecycle.Event event) {
        Activity activity = getActivity();
        if (activity instanceof LifecycleRegistryOwner) {
            ((LifecycleRegistryOwner) activity).getLifecycle().handleLifecycleEvent(event);
        } else if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }
}
