/*
 * Full-screen splash dialog using the Splash style and the activity_splash layout; dismissSplash
 * closes it a second later through a Handler bound to the creating thread.
 */
package meng52;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.muugame.sgz.R;

public class Splash extends Dialog {

    Handler mSplashHandler = new Handler();

    private Context mContext;

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Splash.this.dismiss();
        }
    };

    public Splash(Context context) {
        super(context, R.style.Splash);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

    }

    public void dismissSplash() {
        // The 1000 ms delay keeps the splash up briefly after the page starts loading.
        mSplashHandler.postDelayed(runnable, 1000);
    }

}
