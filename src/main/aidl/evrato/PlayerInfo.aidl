package evrato;

interface PlayerInfo {
}
