package com.renvoza.core.share;

/**
 * What the app configures for sharing: the title a shared mix takes. A null or empty title makes
 * ShareIntents fall back to its default title.
 */
public class ShareConfiguration {

    private final String shareTitle;

    public ShareConfiguration(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareTitle() {
        return shareTitle;
    }
}
