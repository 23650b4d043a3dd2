package com.ixberia.rgc.android.model;

/**
 * Opens a mail chooser with recipient, subject and text filled in.
 */
public class MailAction extends Action {

    /**
     * Each field is empty, not null, when its attribute is missing from the mail element.
     */
    private String to;
    private String subject;
    private String text;

    public MailAction(String title, String to, String subject, String text) {
        super(title);
        this.to = to;
        this.subject = subject;
        this.text = text;
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public String getText() {
        return text;
    }
}
