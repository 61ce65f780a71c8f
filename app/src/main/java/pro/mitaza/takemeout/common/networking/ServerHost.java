package pro.mitaza.takemeout.common.networking;

/**
 * The one setting that points the outside hosts the app names (the backend and its photo uploads,
 * Yelp, Google Places) at another server, e.g. the stand-in servers on this machine: the system
 * property takemeout.server, e.g. http://127.0.0.1:8089. Unset, every URL stays as written.
 */
public final class ServerHost {

    public static final String PROPERTY = "takemeout.server";

    private ServerHost() {
    }

    /**
     * Replaces the scheme and host of url by the setting, keeping the path and query, e.g.
     * https://api.yelp.com/v3/ becomes http://127.0.0.1:8089/v3/.
     */
    public static String url(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.length() == 0) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        return server + (pathStart < 0 ? "/" : url.substring(pathStart));
    }
}
