package evrato;

interface Extras {
}
