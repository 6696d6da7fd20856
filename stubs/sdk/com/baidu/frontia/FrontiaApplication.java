// Stand-in for the Baidu Frontia SDK's application base class, which no package registry serves.
// It is a plain Application: the SDK's own start-up work is not rebuilt.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
