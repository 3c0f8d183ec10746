/*
 * An event type with no data; posting it signals only that something happened.
 */
package com.zaltatro.shortvideo.common.event;

public class EmptyEvent {
}
