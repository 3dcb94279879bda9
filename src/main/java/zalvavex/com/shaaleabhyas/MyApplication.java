/*
 * Flutter application class that installs MultiDex support as soon as the base context is
 * attached.
 */
package zalvavex.com.shaaleabhyas;

import android.content.Context;

import androidx.multidex.MultiDex;

import io.flutter.app.FlutterApplication;

public class MyApplication extends FlutterApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
