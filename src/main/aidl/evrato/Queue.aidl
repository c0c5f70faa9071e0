package evrato;

interface Queue {
}
