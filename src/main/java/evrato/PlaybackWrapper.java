package evrato;

/**
 * Wraps a remote Playback for local use as a Mode.
 */
public final class PlaybackWrapper implements Mode {
    public final Playback playback;

    public PlaybackWrapper(Playback playback) {
        this.playback = playback;
    }
}
