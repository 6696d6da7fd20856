/*
 * A plain Activity rather than the FishBaseActivity subclass used by the other screens. It only
 * inflates the menu_page layout, with no title bar setup or click handling here.
 */
package com.raldadex.permit.activity.menu;

import android.app.Activity;
import android.os.Bundle;

import com.raldadex.permit.R;

/**
 * @describe: 底部菜单界面
 */
public class PopupMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_page);
    }
}
