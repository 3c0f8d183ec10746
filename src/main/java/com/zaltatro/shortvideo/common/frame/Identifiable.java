/*
 * Contract for objects that expose an integer id through getId().
 */
package com.zaltatro.shortvideo.common.frame;

public interface Identifiable {
    int getId();
}
