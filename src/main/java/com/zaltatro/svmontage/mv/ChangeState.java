/*
 * Holder for one public boolean flag, set at construction and writable afterwards.
 */
package com.zaltatro.svmontage.mv;

public class ChangeState{
    public boolean changing = false;

    public ChangeState(boolean changing){
        this.changing = changing;
    }
}
