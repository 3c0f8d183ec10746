/*
 * Empty event class with no fields, so only its type carries meaning.
 */
package com.zaltatro.shortvideoapp.module.player.event;

public class PlayerSignalEvent {
}
