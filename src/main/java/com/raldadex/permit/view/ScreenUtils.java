/*
 * Extends the shared screen helpers with the title bar height in pixels, read from the app's
 * dimension resources.
 */
package com.raldadex.permit.view;

import com.raldadex.permit.R;

import quabelia.architecture.common.Common;

public class ScreenUtils extends quabelia.architecture.utils.ScreenUtils {

    public static final int getTitleBarHeight() {
        return Common.application.getResources().getDimensionPixelSize(R.dimen.app_title_bar_height);
    }
}
