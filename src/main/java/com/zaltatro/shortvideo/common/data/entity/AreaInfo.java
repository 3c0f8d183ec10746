package com.zaltatro.shortvideo.common.data.entity;

/**
 * Marks a data entity parsed from a server protocol; the same marker as
 * {@link com.zaltatro.shortvideo.common.base.entity.AreaInfo}, under the name this module uses.
 */
public interface AreaInfo extends com.zaltatro.shortvideo.common.base.entity.AreaInfo {
}
