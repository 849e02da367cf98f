package app.proxy.api;

import java.io.IOException;

/**
 * An interface for handlers of proxy requests.
 */
public interface RequestHandler {
    /**
     * Handle an individual request.
     *
     * @param request - the proxy request that should be handled
     * @return true if the request was handled.
     */
    boolean handle(ProxyRequest request) throws IOException;

    /**
     * Initialize the handler.
     *
     * @param connection - the ProxyConnection that is calling us.
     * @param prefix     the prefix of this handler's property names
     */
    boolean init(ProxyConnection connection, String prefix);
}
