package com.zaltatro.fanxing.core.protocol;

/** A request for one page of a list (isLoadMore: a next page rather than a refresh). */
public interface PagedRequest {

    void requestPage(boolean isLoadMore, int startPage, int pageSize, BaseProtocol.ProtocolCallback callback);
}
