package com.gallelio;

public class Constants {

    /** The reader's local server, on this machine; TEpubServer binds to it. */
    public static final String BASE_HOST = "http://127.0.0.1";

    /** Lets a desktop browser debug the reader's web views. */
    public static final boolean Debug = false;
}
