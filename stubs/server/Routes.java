/*
 * Part of the stand-in server (see StandInServer): which part answers which path prefix.
 * Each part of the app has its own route class here.
 */
package server;

final class Routes {
    private Routes() {
    }

    static void registerAll(StandInServer server) {
        // BEGIN routes (one line per part)
        AppRoutes.register(server);
        ImServer.register(server);
        LorrenoRoutes.register(server);
        CysdkRoutes.register(server);
        MeasureRoutes.register(server);
        QaRoutes.register(server);
        // END routes
    }
}
