/*
 * Checks that Forwarder sends each call to whatever object its delegate field holds when the call
 * is made, so assigning a new delegate redirects every later call. Each test delegate writes the
 * call, its tag and its argument into a shared log and returns values that carry the tag, so both
 * the log and the return values show which delegate answered.
 */
package evrato;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForwarderTest {
    private final List<String> log = new ArrayList<>();

    /**
     * For a, the log entry records the array length rather than its contents, and the result maps
     * the tag to the value. d returns the tag.
     */
    private ms.bd.c.m1.a delegate(final String tag) {
        return new ms.bd.c.m1.a() {
            public Map<String, String> a(String value, byte[] data) {
                log.add(tag + " a " + value + " " + data.length);
                return Collections.singletonMap(tag, value);
            }
            public void b(String value) { log.add(tag + " b " + value); }
            public void c(String value) { log.add(tag + " c " + value); }
            public String d() { return tag; }
        };
    }

    @Test
    public void eachCallGoesToTheDelegateSetLast() {
        Forwarder forwarder = new Forwarder(delegate("first"));
        forwarder.b("x");
        assertEquals("first", forwarder.d());

        // The field is assigned directly rather than passed to the constructor, and the calls
        // after it must reach "second".
        forwarder.delegate = delegate("second");
        assertEquals(Collections.singletonMap("second", "k"), forwarder.a("k", new byte[2]));
        forwarder.b("y");
        forwarder.c("z");
        assertEquals("second", forwarder.d());
        // The 2 in "second a k 2" is the length of new byte[2].
        assertEquals(Arrays.asList("first b x", "second a k 2", "second b y", "second c z"), log);
    }
}
