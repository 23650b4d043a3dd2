package com.ixberia.rgc.android.quiz;

import com.ixberia.rgc.android.activity.TitleScreenActivity;
import com.ixberia.rgc.android.model.Screen;

/**
 * Shows the ranking of a quiz.
 */
public class QuizRankingActivity extends TitleScreenActivity {

    /**
     * The ranking of a quiz, as a screen an item opens.
     */
    public static class QuizRankingScreen extends Screen {

        /**
         * Built by the parser from a quizranking element; it carries only a title.
         */
        public QuizRankingScreen(String title) {
            super(title);
        }
    }
}
