package evrato;

/**
 * Wraps a remote Rating for local use as an Attributes.
 */
public final class RatingWrapper implements Attributes {
    public final Rating rating;

    public RatingWrapper(Rating rating) {
        this.rating = rating;
    }
}
