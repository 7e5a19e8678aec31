package app.example;

/**
 * Told by a paged list's adapter when the user nears the end of the loaded rows.
 */
public interface OnLoadMoreListener {
    /**
     * The adapter calls this at most once until its setLoaded is called.
     */
    void onLoadMore();
}
