package evrato;

interface Options {
}
