package com.gallelio.react.view.presenter;

/**
 * Opens a book for the reader view through the local server.
 */
public interface IReactReaderViewPresenter {

    /** Starts the local server and opens the book at this path; the view hears back. */
    void initBookService(String bookFileUrl);

    /** Stops the local server. */
    void onStop();

    boolean isBookComplete();

    /** How many chapters an incomplete book lets the reader open. */
    int maxChapterCount();

    int mainBodyIndex();

    /** The local server's address, ending with "/". */
    String getHostUrl();
}
