/*
 * Holds a value with an error code; a result counts as successful only when the code is 0 and a
 * value is set.
 */
package com.zaltatro.task;

public class TaskResult<T> {
    private T value;
    private int reserved = 0;
    private int errorCode;

    public TaskResult(){
        this.value = null;
        this.errorCode = 0;
    }

    public boolean isSuccess(){
        // A fresh result is not successful because its value is null; a value with error code 3 is
        // not successful either.
        return errorCode == 0 && value != null;
    }

    public T getValue(){
        return value;
    }

    public void setValue(T mResult) {
        this.value = mResult;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int mErrorCode) {
        this.errorCode = mErrorCode;
    }
}
