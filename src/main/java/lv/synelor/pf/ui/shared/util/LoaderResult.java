package lv.synelor.pf.ui.shared.util;

/**
 * Loader result fetcher. In case of error {@link #get()} will throw an
 * exception.
 */
public class LoaderResult<T> {

    private T mResult;
    private Exception mError;

    /**
     * A null result is allowed, and get() then returns null.
     */
    public LoaderResult(T result) {
        super();
        mResult = result;
    }

    /**
     * A result built from an error never yields a value; get() rethrows that same exception.
     */
    public LoaderResult(Exception error) {
        super();
        mError = error;
    }

    /**
     * Returns the result, or throws the error the result was created with.
     */
    public T get() throws Exception {
        if (mError != null) {
            throw mError;
        }

        return mResult;
    }

}
