package evrato;

/**
 * Hears progress changes, in percent.
 */
public interface ProgressCallback {
    void onProgressChanged(int lastProgress, int currentProgress);
}
