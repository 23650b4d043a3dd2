/*
 * A title-only screen that ContentParser builds from a quiz element.
 */
package com.ixberia.rgc.android.model;

/**
 * A quiz.
 */
public class QuizScreen extends Screen {

    public QuizScreen(String title) {
        super(title);
    }
}
