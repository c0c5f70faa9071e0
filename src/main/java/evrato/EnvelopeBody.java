package evrato;

/**
 * The body an Envelope carries.
 */
public class EnvelopeBody {
}
