/*
 * Empty event type with no fields; the class itself is the whole signal.
 */
package com.zaltatro.shortvideoapp.common.event;

public class ReleaseEvent {

}
