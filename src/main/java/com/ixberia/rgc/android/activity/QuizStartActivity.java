package com.ixberia.rgc.android.activity;

/**
 * Shows the start of a quiz.
 */
public class QuizStartActivity extends TitleScreenActivity {
}
