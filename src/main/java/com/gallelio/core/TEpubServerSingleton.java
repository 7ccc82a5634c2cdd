package com.gallelio.core;

/**
 * The reader's running local server, the one created last.
 */
public class TEpubServerSingleton {

    private static TEpubServer serverInstance;

    static synchronized void setServerInstance(TEpubServer server) {
        serverInstance = server;
    }

    /** Stops the server if it still runs, and forgets it. */
    public static synchronized void resetServerInstance() {
        if (serverInstance != null && serverInstance.isAlive()) {
            serverInstance.stop();
        }
        serverInstance = null;
    }
}
