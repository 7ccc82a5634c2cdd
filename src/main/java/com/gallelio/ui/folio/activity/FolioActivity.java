package com.gallelio.ui.folio.activity;

/**
 * The reader's sources of a book.
 */
public class FolioActivity {

    public enum EpubSourceType { SD_CARD }
}
