/*
 * Stores an int request type and passes true and false to the three-argument BaseProtocol
 * constructor.
 */
package com.zaltatro.fanxing.core.protocol.typed;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.BaseProtocol;

public class TypedRequest extends BaseProtocol {
    private int requestType;

    public TypedRequest(Context context, int requestType) {
        super(context, true, false);
        this.requestType = requestType;
    }
}
