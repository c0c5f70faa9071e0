package evrato;

/**
 * Serves a local SessionInfo over binder as a PlayerInfo.
 */
public final class SessionInfoWrapper extends PlayerInfo.Stub {
    public final SessionInfo sessionInfo;

    public SessionInfoWrapper(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }
}
