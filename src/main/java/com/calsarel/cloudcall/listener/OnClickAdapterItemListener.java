/*
 * Callback interface that receives the position of a clicked adapter item.
 */
package com.calsarel.cloudcall.listener;

public interface OnClickAdapterItemListener {
    void OnListener(int position);
}
