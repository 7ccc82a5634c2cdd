package com.gallelio.model.progress;

/** A book's reading progress, kept by BookProgressManager under its book id. */
public class BookProgressModel {

    private String bookId;

    public BookProgressModel(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }
}
