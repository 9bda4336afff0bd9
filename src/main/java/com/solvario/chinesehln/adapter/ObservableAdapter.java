package com.solvario.chinesehln.adapter;

/**
 *  描   述: 删除观察者。
*/

public interface ObservableAdapter {
    /**
     * Cancels pending icon prefetches and unregisters from the resource manager.
     */
    public void removeObserver();
}
