/*
 * Plain data holder: body, config, flag, extras map and timestamp, plus a completion listener
 * interface.
 */
package evrato;

import java.util.Map;

public class Envelope<T> {
    public EnvelopeBody body;
    public EnvelopeConfig config;
    public boolean flag;
    public Map<String, Object> extras;
    public long timestamp;

    public interface Listener<T> {
        void onComplete(Envelope<T> envelope);
    }
}
