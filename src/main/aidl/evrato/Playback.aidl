package evrato;

interface Playback {
}
