package com.zaltatro.shortvideo.common.base.entity;

/**
 * Marks a data entity parsed from a server protocol (JSON bean). Entities of every module
 * implement it (or one of the same-named markers that extend it), so lists and callbacks can
 * take any entity.
 */
public interface AreaInfo {
}
