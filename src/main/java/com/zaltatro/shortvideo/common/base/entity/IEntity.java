package com.zaltatro.shortvideo.common.base.entity;

/**
 * Marks an entity of the "me" pages' protocols.
 */
public interface IEntity extends AreaInfo {
}
