package com.ixberia.rgc.android.quiz;

import com.ixberia.rgc.android.activity.TitleScreenActivity;

/**
 * Shows the splash of a quiz.
 */
public class QuizSplashActivity extends TitleScreenActivity {
}
