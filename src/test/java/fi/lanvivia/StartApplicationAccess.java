package fi.lanvivia;

import fi.lanvivia.stubs.ContentServer;

/** The content stand-in StartApplication started, for tests in other packages. */
public final class StartApplicationAccess {
    private StartApplicationAccess() {
    }

    public static ContentServer server() {
        return StartApplication.server;
    }
}
