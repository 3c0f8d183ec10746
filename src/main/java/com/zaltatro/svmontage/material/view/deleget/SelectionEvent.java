package com.zaltatro.svmontage.material.view.deleget;

/**
 * Event that lets the MV button show its guide tip.
 */
public class SelectionEvent {
}
