/*
 * Declares one operation that runs a request and reports through a callback.
 */
package com.zaltatro.fanxing.core.protocol;

/**
 * Protocol请求器
 */
public interface ProtocolInvoker {

    void execute(boolean logEnabled, BaseProtocol.ProtocolCallback callback);
}
