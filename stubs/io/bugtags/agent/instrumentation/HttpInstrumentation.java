/*
 * Stand-in (stubs/): the network instrumentation of the Bugtags crash-report SDK, which only
 * watches connections; here the connection is handed back as it is.
 */
package io.bugtags.agent.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
