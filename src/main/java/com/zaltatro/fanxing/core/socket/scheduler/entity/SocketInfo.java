/*
 * Holds cacheable socket connection settings, chiefly a list of server addresses, and turns them
 * into SocketEndpoint objects. In debug builds with the test switch on, getSocketAddr ignores
 * addrs and builds one endpoint from a manually configured host:port setting. Otherwise it parses
 * each address's host string. getAddrsAsString and the normal path of getSocketAddr both need
 * addrs to be non-null.
 */
package com.zaltatro.fanxing.core.socket.scheduler.entity;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.socket.SocketEndpoint;
import com.zaltatro.shortvideo.common.base.AppConfig;
import com.zaltatro.shortvideo.common.model.entity.CacheItem;

import java.util.ArrayList;
import java.util.List;

public class SocketInfo implements CacheItem {

    private int pv;

    private int age;

    private String soctoken;

    /**
     * socket地址
     */
    private List<Address> addrs;

    private long lastTimeStamp;

    private int socketype;

    public int getPv() {
        return pv;
    }

    public void setPv(int pv) {
        this.pv = pv;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getSoctoken() {
        return soctoken;
    }

    public void setSoctoken(String soctoken) {
        this.soctoken = soctoken;
    }

    public List<Address> getAddrs() {
        return addrs;
    }

    public void setAddrs(List<Address> addrs) {
        this.addrs = addrs;
    }

    public static class Address implements CacheItem {

        private String host;
        private int timeout;
        private int retry;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public int getRetry() {
            return retry;
        }

        public void setRetry(int retry) {
            this.retry = retry;
        }

        @Override
        public String toString() {
            return "Address{" +
                    "host='" + host + '\'' +
                    ", timeout=" + timeout +
                    ", retry=" + retry +
                    '}';
        }
    }

    public long getLastTimeStamp() {
        return lastTimeStamp;
    }

    public void setLastTimeStamp(long lastTimeStamp) {
        this.lastTimeStamp = lastTimeStamp;
    }

    public int getSocketype() {
        return socketype;
    }

    public void setSocketype(int socketype) {
        this.socketype = socketype;
    }

    /**
     * Joins each address as host:timeout with commas, then strips the single trailing comma. Hosts
     * "a:80" and "b:81" with timeouts 5 and 7 give "a:80:5,b:81:7", and an empty list gives an
     * empty string.
     */
    public String getAddrsAsString() {

        StringBuilder sb = new StringBuilder();

        for (Address addr : addrs) {
            sb.append(addr.getHost()).append(":").append(addr.getTimeout()).append(",");
        }

        String result = sb.toString().replaceFirst(",$", "");

        return result;
    }

    /**
     * 组装socket信息
     */
    public List<SocketEndpoint> getSocketAddr() {

        // Stays null, and is returned as null, when the debug path finds no usable host.
        List<SocketEndpoint> socketEndpoints = null;

        // 测试开关打开时使用手动配置的 host:port
        if (AppConfig.isDebug() && AppConfig.getBoolean("enable_socket_test_key")) {
            String testSocket = AppConfig.getString("socket_server_host_key", null);

            if (!TextUtils.isEmpty(testSocket)) {
                String ip = null;
                int port = 4321;
                String[] hostPort = testSocket.split(":");

                if (hostPort.length > 0) {
                    ip = hostPort[0];
                }

                if (hostPort.length > 1) {
                    try {
                        port = Integer.parseInt(hostPort[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // ip is null only when the split yields no parts, as for a setting of ":", because
                // String.split drops trailing empty strings.
                if (ip != null) {
                    socketEndpoints = new ArrayList<>(1);
                    socketEndpoints.add(new SocketEndpoint(ip, port));
                }
            }
        } else {
            ArrayList<SocketEndpoint> socketAddrs = new ArrayList<>();
            for (Address addr : addrs) {
                // Host strings are parsed as ip:port with an optional third :timeout part.
                String[] splitAddress = addr.getHost().split(":");

                // If the port part is missing or not a number, the exception is caught and 8080
                // stays. The timeout parse is then skipped too, because it follows the port parse
                // inside the same try.
                int port = 8080;
                int timeout = 0;
                try {
                    port = Integer.parseInt(splitAddress[1]);
                    if (splitAddress.length > 2) {
                        timeout = Integer.parseInt(splitAddress[2]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }

                SocketEndpoint socketEndpoint = new SocketEndpoint(splitAddress[0], port);

                // A timeout of 0, whether absent, unparsable or written as 0, falls back to the
                // address's own timeout field. "h:9000:3000" gives port 9000 and timeout 3000,
                // while "h:9000" takes addr.timeout.
                if (timeout == 0) {
                    timeout = addr.timeout;
                }

                socketEndpoint.timeout = timeout;

                socketAddrs.add(socketEndpoint);
            }
            socketEndpoints = socketAddrs;
        }

        return socketEndpoints;
    }

    @Override
    public String toString() {
        return "SocketInfo{" +
                "pv=" + pv +
                ", age=" + age +
                ", soctoken='" + soctoken + '\'' +
                ", addrs=" + addrs +
                ", lastTimeStamp=" + lastTimeStamp +
                ", socketype=" + socketype +
                '}';
    }
}
