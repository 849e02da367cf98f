/*
 * Plain holder of one proxy's details, with public fields and no behaviour; properties starts out
 * empty rather than null.
 */
package app.proxy.api;

import java.net.ServerSocket;
import java.util.Properties;

/**
 * The proxy that a request came through: its name, settings and listening socket.
 */
public class ProxyConnection {
    public String proxyName;
    public int requestId;
    public Properties properties = new Properties();
    public String host;
    public ServerSocket serverSocket;
}
