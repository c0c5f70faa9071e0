/*
 * Builds an activity with Robolectric and adds ReportFragment to it after create(). It then drives
 * the activity through start, resume, pause, stop and destroy, checking after each step that the
 * activity's LifecycleRegistry reports the matching Lifecycle.State.
 */
package evrato;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.LifecycleRegistryOwner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    /**
     * Keeps one registry for its whole life, so the assertions read the same object that the
     * injected fragment is expected to move.
     */
    public static class OwnerActivity extends Activity implements LifecycleRegistryOwner {
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public LifecycleRegistry getLifecycle() {
            return registry;
        }
    }

    @Test
    public void injectedFragmentMovesTheRegistryUpAndDown() {
        ActivityController<OwnerActivity> controller = Robolectric.buildActivity(OwnerActivity.class).create();
        ReportFragment.injectIfNeeded(controller.get());
        // A second call on the same activity is expected to add nothing, since the next assertion
        // requires exactly one fragment.
        ReportFragment.injectIfNeeded(controller.get());
        LifecycleRegistry registry = controller.get().getLifecycle();
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
        // A new LifecycleRegistry starts at INITIALIZED, so CREATED here means the registry was
        // moved even though injection came after create().
        assertEquals(Lifecycle.State.CREATED, registry.getCurrentState());

        controller.start();
        assertEquals(Lifecycle.State.STARTED, registry.getCurrentState());
        controller.resume();
        assertEquals(Lifecycle.State.RESUMED, registry.getCurrentState());
        controller.pause();
        assertEquals(Lifecycle.State.STARTED, registry.getCurrentState());
        controller.stop();
        assertEquals(Lifecycle.State.CREATED, registry.getCurrentState());
        controller.destroy();
        assertEquals(Lifecycle.State.DESTROYED, registry.getCurrentState());
    }
}
