package evrato;

interface QueueItem {
}
