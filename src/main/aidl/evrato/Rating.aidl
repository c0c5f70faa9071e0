package evrato;

interface Rating {
}
