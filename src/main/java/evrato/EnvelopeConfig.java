package evrato;

/**
 * The settings an Envelope carries.
 */
public class EnvelopeConfig {
}
