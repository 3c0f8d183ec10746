/*
 * A single-method sink through which a producer hands one value of type D to its consumer.
 */
package com.zaltatro.shortvideoapp.module.points.contract;

public interface DataConsumer<D> {

    void accept(D entity);
}
