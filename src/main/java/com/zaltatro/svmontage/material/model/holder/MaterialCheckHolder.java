/*
 * Keeps a single MaterialCheck in a final field that is set once at construction.
 */
package com.zaltatro.svmontage.material.model.holder;

import com.zaltatro.svmontage.material.model.bean.MaterialCheck;

public class MaterialCheckHolder{
    public final MaterialCheck materialCheck;

    public MaterialCheckHolder(MaterialCheck check) {
        materialCheck = check;
    }
}
