package com.elvevik.friends;

import android.content.Intent;

/**
 * Leaves the splash screen for MainActivity with a left-push animation, then finishes so the
 * splash drops off the back stack.
 */
class SplashNavigator implements Runnable {
    final SplashActivity splashActivity;

    SplashNavigator(SplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public void run() {
        // The user left the splash with back before the three seconds were up.
        if (splashActivity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(splashActivity, MainActivity.class);
        splashActivity.startActivity(intent);
        // overridePendingTransition only applies when called right after startActivity or finish.
        splashActivity.overridePendingTransition(R.anim.kd_push_left_in, R.anim.kd_push_left_out);
        splashActivity.finish();
    }
}
