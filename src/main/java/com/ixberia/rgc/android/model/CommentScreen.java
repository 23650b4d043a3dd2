package com.ixberia.rgc.android.model;

/**
 * Asks the user for a comment on an article.
 */
public class CommentScreen extends Screen {

    /**
     * The article attribute kept as a string; empty when it is missing.
     */
    private String idOfCommentedArticle;

    public CommentScreen(String title, String idOfCommentedArticle) {
        super(title);
        this.idOfCommentedArticle = idOfCommentedArticle;
    }

    public String getIdOfCommentedArticle() {
        return idOfCommentedArticle;
    }
}
