package unnamed;

/**
 * A method interface that allows one method to process a result and another to handle an error.
 */
interface ResultCallback {
    /**
     * Receives the Response on the error path; onResult gets the value.
     */
    void onFailure(Response response);

    void onResult(Object obj);
}
