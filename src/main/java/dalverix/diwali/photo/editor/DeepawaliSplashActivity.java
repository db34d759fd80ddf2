/*
 * Shows an animated splash screen with a touch-blocking loading overlay, then opens the main
 * activity after 4.5 seconds and finishes. If it is launched with a non-empty "url" extra, it
 * opens that address in a viewing activity and closes without showing the splash. Leaving the
 * screen cancels the timer, and coming back opens the main activity at once.
 */
package dalverix.diwali.photo.editor;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class DeepawaliSplashActivity extends AppCompatActivity {

    private LinearLayout splashLayout;
    private Handler handler;
    /**
     * Set only in onPause; it tells onResume whether this is the first resume or a return to the
     * screen.
     */
    private boolean isPaused;
    private RelativeLayout loadingView;

    /**
     * Opens the main activity, lifts the touch block and finishes the splash so back does not
     * return to it.
     */
    Runnable openMainRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(DeepawaliSplashActivity.this, DiwaliPhotoMainActivity.class);
            startActivity(intent);
            setLoadingVisible(false);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty url counts the same as a missing one, so the normal splash runs.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String url = extras.getString("url", "");
            if (!TextUtils.isEmpty(url)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                finish();
                return;
            }
        }
        setContentView(R.layout.activity_diwali_splash);
        splashLayout = findViewById(R.id.main_layout);
        loadingView = findViewById(R.id.loadingView);
        Typeface tf = Typeface.createFromAsset(getAssets(), "e.TTF");
        setLoadingVisible(true);
        handler = new Handler(Looper.getMainLooper());
        // Posted on the main looper and fires after 4500 ms unless onPause removes it first.
        handler.postDelayed(openMainRunnable, 4500);
        Animation myanim = AnimationUtils.loadAnimation(this, R.anim.splash_animation);
        splashLayout.startAnimation(myanim);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending runnable stops the main activity from opening while the splash is
        // in the background.
        handler.removeCallbacks(openMainRunnable);
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate isPaused is still false, so the timer alone decides
        // when to move on.
        if (isPaused) {
            startActivity(new Intent(this, DiwaliPhotoMainActivity.class));
            setLoadingVisible(false);
            finish();
        }
    }

    public void setLoadingVisible(boolean showLoading) {
        if (showLoading) {
            // FLAG_NOT_TOUCHABLE makes the window ignore touches while the loading view is up.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        // Clearing the flag restores touch input before the loading view is hidden.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        loadingView.setVisibility(View.GONE);
    }
}
