/*
 * Stand-in for the Giphy picker (com.giphy.sdk:ui, not served; there is no Giphy server here).
 */
package com.giphy.sdk.ui.themes;

public enum GridType {
    waterfall
}
