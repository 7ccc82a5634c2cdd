package com.gallelio.core;

/**
 * The reader's running local server, the one created last.
 */
public class TEpubServerSingleton {

    private static TEpubServer serverInstance;

    static synchronized void setServerInstance(TEpubServer server) {
        serverInstance = server;
    }

    /** Forgets the server; each presenter stops its own. */
    public static synchronized void resetServerInstance() {
        serverInstance = null;
    }
}
