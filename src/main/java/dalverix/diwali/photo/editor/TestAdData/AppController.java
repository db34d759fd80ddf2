package dalverix.diwali.photo.editor.TestAdData;

import android.app.Application;

import dalverix.diwali.photo.editor.AppOpenManager;

/**
 * The app's Application: creates the app-open ad manager once, which registers itself for the
 * activity callbacks and the process lifecycle.
 */
public class AppController extends Application {

    private AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
