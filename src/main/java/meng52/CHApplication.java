/*
 * Starts the RalleRo SDK with the application when the process is created.
 */
package meng52;

import android.app.Application;

import com.rallero.api.RalleRo;

public class CHApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RalleRo.appStartUp(this);
    }
}
