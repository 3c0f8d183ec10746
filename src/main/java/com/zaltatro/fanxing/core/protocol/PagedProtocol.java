package com.zaltatro.fanxing.core.protocol;

/**
 * A protocol that loads a list page by page. Implement one of requestPage, loadPage and loadList;
 * the other names (and request) call it. The flag is the caller's refresh/cache switch, passed
 * through as the implementation reads it.
 */
public interface PagedProtocol {

    default void requestPage(boolean flag, int page, int pageSize, BaseProtocol.ProtocolCallback callback) {
        loadPage(flag, page, pageSize, callback);
    }

    default void loadPage(boolean flag, int page, int pageSize, BaseProtocol.ProtocolCallback callback) {
        loadList(flag, page, pageSize, callback);
    }

    default void loadList(boolean flag, int page, int pageSize, BaseProtocol.ProtocolCallback callback) {
        requestPage(flag, page, pageSize, callback);
    }

    default void request(boolean flag, int page, int pageSize, BaseProtocol.ProtocolCallback callback) {
        requestPage(flag, page, pageSize, callback);
    }
}
