package com.ixberia.rgc.android.quiz;

import android.os.Bundle;

import com.ixberia.rgc.android.activity.ActionScreenActivity;
import com.ixberia.rgc.android.model.Screen;

/**
 * Shows the ranking of a quiz.
 */
public class QuizRankingActivity extends ActionScreenActivity {

    /**
     * The ranking of a quiz, as a screen an item opens.
     */
    public static class QuizRankingScreen extends Screen {

        public QuizRankingScreen(String title) {
            super(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("see issue: Main screen and navigation: tab host, activity stacks, menus and every screen an item opens");
    }
}
