package com.zaltatro.fanxing.core.protocol;

/**
 * Implemented by a screen (an Activity or Fragment context) whose protocols should be grouped under
 * one tag: BaseProtocol registers each protocol built with such a context under
 * {@link #getTag()} in {@link ProtocolRegistry}, so the screen can cancel them together.
 */
public interface TagProvider {
    String getTag();
}
