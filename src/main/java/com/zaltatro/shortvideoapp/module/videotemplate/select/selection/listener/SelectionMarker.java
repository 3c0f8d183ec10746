/*
 * Empty marker interface with no methods, so implementing it adds no behaviour.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener;

public interface SelectionMarker {
}
