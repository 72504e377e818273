/*
 * Stand-in for the Giphy picker (com.giphy.sdk:ui, not served; there is no Giphy server here).
 */
package com.giphy.sdk.ui;

import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.models.enums.RenditionType;
import com.giphy.sdk.ui.themes.GPHTheme;
import com.giphy.sdk.ui.themes.GridType;

/** The picker's settings: accepted, as the stand-in's picker is one text field and shows none. */
public class GPHSettings {
    public void setTheme(GPHTheme theme) {
    }

    public void setRating(RatingType rating) {
    }

    public void setRenditionType(RenditionType renditionType) {
    }

    public void setGridType(GridType gridType) {
    }

    public void setShowCheckeredBackground(boolean showCheckeredBackground) {
    }

    public void setMediaTypeConfig(GPHContentType[] mediaTypeConfig) {
    }
}
