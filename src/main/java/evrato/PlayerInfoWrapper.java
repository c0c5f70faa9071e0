package evrato;

/**
 * Wraps a remote PlayerInfo for local use as a SessionInfo.
 */
public final class PlayerInfoWrapper implements SessionInfo {
    public final PlayerInfo playerInfo;

    public PlayerInfoWrapper(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }
}
