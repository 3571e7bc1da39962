package com.rensavex.common.dsbridge;

/**
 * Completion handler for java call javascript.
 */
public interface CompletionHandler<T> {

    /**
     * complete,for intermediate state and without contains data.
     */
    void complete();

    /**
     * complete with a value which will be put into the CompletionHandler's success callback.
     */
    void complete(T value);

    /**
     * set progress data which will be put into the CompletionHandler's progressing callback.
     * @param value data.
     */
    void setProgressData(T value);
}
