package evrato;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    public static class OwnerActivity extends Activity implements AdLifecycleRegistryOwner {
        private final AdLifecycleRegistry registry = new AdLifecycleRegistry();

        @Override
        public AdLifecycleRegistry getLifecycle() {
            return registry;
        }
    }

    @Test
    public void injectedFragmentMovesTheRegistryUpAndDown() {
        ActivityController<OwnerActivity> controller = Robolectric.buildActivity(OwnerActivity.class).create();
        ReportFragment.injectIfNeeded(controller.get());
        ReportFragment.injectIfNeeded(controller.get());
        AdLifecycleRegistry registry = controller.get().getLifecycle();
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
        assertEquals(AdLifecycle.State.CREATED, registry.getCurrentState());

        controller.start();
        assertEquals(AdLifecycle.State.STARTED, registry.getCurrentState());
        controller.resume();
        assertEquals(AdLifecycle.State.RESUMED, registry.getCurrentState());
        controller.pause();
        assertEquals(AdLifecycle.State.STARTED, registry.getCurrentState());
        controller.stop();
        assertEquals(AdLifecycle.State.CREATED, registry.getCurrentState());
        controller.destroy();
        assertEquals(AdLifecycle.State.DESTROYED, registry.getCurrentState());
    }
}
