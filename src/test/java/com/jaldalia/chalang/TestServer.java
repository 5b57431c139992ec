package com.jaldalia.chalang;

import java.net.BindException;

/**
 * Starts the stand-in translation server (stubs/server) once for the test JVM, on the port of
 * the translate.server property that pom.xml gives the tests.
 */
public final class TestServer {
    public static void start() throws Exception {
        String url = System.getProperty("translate.server");
        try {
            Class.forName("TranslateServer").getMethod("main", String[].class)
                    .invoke(null, (Object) new String[]{url.substring(url.lastIndexOf(':') + 1)});
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (!(e.getCause() instanceof BindException)) throw e;
        }
    }
}
