/*
 * Starts the stub ad server once as a child JVM that logs to target/adserver.log, reads its bound
 * address from the first log line, and points AdConfig's server, material and API URLs at it on
 * every call.
 */
package com.evrazo.aos_zena2d_sdk;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the ad server stand-in (stubs/adserver) once, on a free port of 127.0.0.1, and points
 * the SDK's settings at it.
 */
final class StandIn {
    private static String url;

    static synchronized String start() throws Exception {
        if (url == null) {
            File log = new File("target/adserver.log");
            Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/adserver/AdServer.java", "0")
                    .redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Polls at most 600 times, 50 ms apart, so it waits about 30 seconds.
            for (int i = 0; i < 600 && url == null; i++) {
                Thread.sleep(50);
                String text = new String(Files.readAllBytes(log.toPath()));
                if (text.startsWith("listening on ") && text.contains("\n")) {
                    url = "http://" + text.substring(13, text.indexOf('\n')).trim();
                }
            }
        }
        AdConfig.setServerUrl(url);
        AdConfig.setMaterialUrl(url + "/material");
        AdConfig.setApiUrl(url + "/api");
        return url;
    }
}
