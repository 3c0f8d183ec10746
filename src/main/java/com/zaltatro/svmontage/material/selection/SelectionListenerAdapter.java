/*
 * Supplies an empty onSessionReady so subclasses only need to implement onResult.
 */
package com.zaltatro.svmontage.material.selection;

import com.zaltatro.svmontage.SMLvSession;

public abstract class SelectionListenerAdapter implements SelectionBuilder.ResultListener {
    @Override
    public void onSessionReady(SMLvSession session) {
        
    }
}
