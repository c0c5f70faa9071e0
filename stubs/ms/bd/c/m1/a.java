// Stand-in for ByteDance's outside interface ms.bd.c.m1.a (not served by Maven Central); only the
// four methods evrato.Forwarder overrides.
package ms.bd.c.m1;

import java.util.Map;

public interface a {
    Map<String, String> a(String value, byte[] data);

    void b(String value);

    void c(String value);

    String d();
}
