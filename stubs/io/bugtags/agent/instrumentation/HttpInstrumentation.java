// Plain stand-in for the crash reporter's network probe (io.bugtags), which no registry serves:
// the connection is handed back as it is, unobserved.
package io.bugtags.agent.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
