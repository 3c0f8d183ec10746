package com.zaltatro.common.update;

/**
 * Posted on the EventBus when the server's answer on whether the short-video functions are
 * enabled has arrived; listeners read UpdateManager.isEnabled() again.
 */
public class SupportChangedEvent {
}
