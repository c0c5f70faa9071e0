/*
 * Remote Filter stub whose three checks each return the local FilterCallback's answer directly;
 * wrapLocalFilter and wrapSessionView.getFilter create it.
 */
package evrato;

public final class FilterStub extends Filter.Stub {
    public final FilterCallback callback;

    public FilterStub(FilterCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean canStart(MediaItem item) {
        return callback.canStart(item);
    }

    @Override
    public boolean canPause(MediaItem item) {
        return callback.canPause(item);
    }

    @Override
    public boolean canDelete(MediaItem item) {
        return callback.canDelete(item);
    }
}
