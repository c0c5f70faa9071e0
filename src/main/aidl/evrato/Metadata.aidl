package evrato;

interface Metadata {
}
