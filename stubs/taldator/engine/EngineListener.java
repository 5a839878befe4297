package taldator.engine;

/**
 * Stand-in for the maker's engine callback (a plain stand-in written from its callers): told the
 * progress of a definitions update, its failure, and its end. onError and onComplete do nothing
 * unless overridden.
 */
public abstract class EngineListener {

    /** Bytes read so far of the definitions at url; total is -1 when the size is not known. */
    public abstract void onProgress(String url, int read, int total);

    /** The update failed with e; the definitions in force stay as they were. */
    public void onError(Exception e) {
    }

    /** The update ended: e is null on success, else the failure. */
    public void onComplete(Exception e) {
    }
}
