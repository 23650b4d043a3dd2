package com.ixberia.rgc.android.quiz;

import com.ixberia.rgc.android.model.Screen;

/**
 * The start of a quiz; an auto-start quiz skips its start screen.
 */
public class QuizStartScreen extends Screen {

    /**
     * True only for an auto attribute of "true", in any case.
     */
    private boolean autoStart;

    public QuizStartScreen(String title, boolean autoStart) {
        super(title);
        this.autoStart = autoStart;
    }

    public boolean isAutoStart() {
        return autoStart;
    }
}
