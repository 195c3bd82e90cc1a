/*
 * Stands in for the lab server that starts the companion instrumentation for a device: the app's
 * /CulebraTester/runInstrumentation calls GET /cgi-bin/runinstrumentation?serialno=X on it (host
 * and port from the system property culebratester.lab.server). This one starts nothing: it
 * answers 200 naming the serial it would start the instrumentation for, 400 without serialno and
 * 404 for any other path.
 */
package com.renrinia.android.culebratester.test;

import fi.iki.elonen.NanoHTTPD;

public class LabServer extends NanoHTTPD {

    public LabServer(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!"/cgi-bin/runinstrumentation".equals(session.getUri())) {
            return new Response(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found: " + session.getUri());
        }
        final String serialno = session.getParms().get("serialno");
        if (serialno == null || serialno.isEmpty()) {
            return new Response(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "serialno is missing");
        }
        return new Response(Response.Status.OK, MIME_PLAINTEXT,
                "Starting the instrumentation for " + serialno);
    }
}
