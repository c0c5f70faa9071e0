/*
 * Tests the RemoteBridge round trip: a SessionState is wrapped into a SessionView and rebuilt, and
 * the rebuilt item, filter, notifier, uri source, entries and callbacks must still act like the
 * originals. Listeners are dynamic proxies that log "tag:method" into a shared list, so the order
 * of the log shows which calls ran at once and which were posted to the main looper. The second
 * test makes SessionView and Filter proxies throw RemoteException and expects rebuilding to give
 * null and every FilterWrapper check to answer false.
 */
package evrato;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.RemoteException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteBridgeTest {
    private final List<String> log = new ArrayList<>();

    /** A listener that writes "tag:event" for each event it hears. */
    private ItemListener listener(final String tag) {
        return (ItemListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ItemListener.class},
                (proxy, m, args) -> {
                    // hashCode returns the identity hash, so the key each listener is stored under
                    // is stable and differs between proxies.
                    if (m.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    }
                    log.add(tag + ":" + m.getName());
                    // Boolean methods answer false and all others null, so a method returning a
                    // non-boolean primitive would fail when null is unboxed.
                    return m.getReturnType() == boolean.class ? false : null;
                });
    }

    private SessionState state(MediaItem item) {
        SessionState s = new SessionState();
        s.item = item;
        ItemListener main = listener("main"), sub = listener("sub"), note = listener("note");
        // The main and sub listeners are keyed by their own hash codes, while the notification
        // listener is keyed by 7.
        s.putMainCallback(main.hashCode(), main);
        s.putSubCallback(sub.hashCode(), sub);
        s.putNotificationCallback(7, note);
        s.filterCallback = new FilterCallback() {
            // Only id 3 may start, which matches the item used in the first test.
            public boolean canStart(MediaItem i) { return i.id == 3; }
            public boolean canPause(MediaItem i) { return false; }
            public boolean canDelete(MediaItem i) { return true; }
        };
        s.notifier = new Notifier() {
            public void show(int sessionID, MediaItem i, String controlKey, String path) {
                log.add("show " + sessionID + " " + i.id + " " + controlKey + " " + path);
            }
            public String getText() { return "downloading"; }
            // Returns its argument, so isEnabled(true) is true.
            public boolean isEnabled(boolean tag) { return tag; }
        };
        s.uriSource = (panel, id) -> Uri.parse("content://evrato/" + panel + "/" + id);
        // Two empty entries, which the first test counts after the rebuild.
        s.addEntry(new QueueEntry() { });
        s.addEntry(new QueueEntry() { });
        return s;
    }

    @Test
    public void servedStateRebuildsWithItsPartsAndEventsReachTheOriginals() {
        MediaItem item = new MediaItem();
        item.id = 3;
        SessionState rebuilt = RemoteBridge.buildSessionState(RemoteBridge.wrapSessionView(state(item)));

        assertEquals(item, rebuilt.item);
        assertTrue(rebuilt.filterCallback.canStart(item));
        assertFalse(rebuilt.filterCallback.canPause(item));
        assertTrue(rebuilt.filterCallback.canDelete(item));
        assertEquals("downloading", rebuilt.notifier.getText());
        assertTrue(rebuilt.notifier.isEnabled(true));
        // show runs at once, writing "show 5 3 stop /d" before any other entry.
        rebuilt.notifier.show(5, item, "stop", "/d");
        assertEquals(Uri.parse("content://evrato/list/9"), rebuilt.uriSource.resolveUri("list", "9"));
        assertEquals(2, rebuilt.entries.size());
        // A local progress listener is wrapped for remote use and back again; the call must still
        // reach it as "progress 10>20".
        RemoteBridge.wrapRemoteProgress(RemoteBridge.wrapLocalProgress((a, b) -> log.add("progress " + a + ">" + b)))
                .onProgressChanged(10, 20);
        for (Channel channel : Channel.values()) {
            // the channel's single callback and its list entry are one callback
            assertEquals(1, rebuilt.getCallbacks(channel).size());
        }

        rebuilt.getCallbacks(Channel.MAIN).valueAt(0).onStart(item);
        // The sub callback logs at once, while the main and notification callbacks appear only
        // after the looper idles below.
        rebuilt.channelCallbacks.get(Channel.SUB).onSuccess(item);
        ((ItemListener) rebuilt.getCallbacks(Channel.NOTIFICATION).valueAt(0)).onPrepare(item);
        assertEquals(Arrays.asList("show 5 3 stop /d", "progress 10>20", "sub:onSuccess"), log);
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("show 5 3 stop /d", "progress 10>20", "sub:onSuccess", "main:onStart",
                "note:onPrepare"), log);
    }

    @Test
    public void remoteExceptionDropsTheWholeStateAndDeniesFilterChecks() {
        // The proxy passes every call on to the real view except getCallbackCount, which fails as
        // a dead peer would.
        final SessionView real = RemoteBridge.wrapSessionView(state(new MediaItem()));
        SessionView failing = (SessionView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SessionView.class}, (proxy, m, args) -> {
                    if (m.getName().equals("getCallbackCount")) {
                        throw new RemoteException("dead peer");
                    }
                    return m.invoke(real, args);
                });
        // One failing call makes the whole rebuild return null rather than a partly filled state.
        assertNull(RemoteBridge.buildSessionState(failing));

        Filter deadFilter = (Filter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Filter.class}, (proxy, m, args) -> {
                    throw new RemoteException("dead peer");
                });
        // When the remote filter throws, every check answers false.
        FilterWrapper wrapper = new FilterWrapper(deadFilter);
        MediaItem item = new MediaItem();
        assertFalse(wrapper.canStart(item));
        assertFalse(wrapper.canPause(item));
        assertFalse(wrapper.canDelete(item));
    }
}
