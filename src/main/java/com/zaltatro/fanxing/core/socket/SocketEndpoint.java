package com.zaltatro.fanxing.core.socket;

/** Address of a live-room socket server, with its connect timeout (ms; 0: default). */
public class SocketEndpoint {
    public final String host;
    public final int port;
    public int timeout;

    public SocketEndpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
