package com.zaltatro.shortvideo.common.model.entity;

/**
 * Marks an entity that is reported or parsed as a whole.
 */
public interface BaseEntity extends AreaInfo {
}
