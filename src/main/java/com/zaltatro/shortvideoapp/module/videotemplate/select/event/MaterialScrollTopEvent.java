package com.zaltatro.shortvideoapp.module.videotemplate.select.event;

/**
 * Asks the material lists to scroll back to their first item.
 */
public class MaterialScrollTopEvent {
}
