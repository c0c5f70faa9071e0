package evrato;

interface ProgressListener {
    void onProgressChanged(int lastProgress, int currentProgress);
}
