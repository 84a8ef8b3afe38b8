/*
 * Holds the title, message, link and file URI and MIME type for one share, and is created only
 * through the nested Builder. Builder's build() rejects a bundle with no title, or with neither a
 * URL nor a complete file URI plus type. setMix fills the file and link fields from a RenriDex,
 * using ShareIntents to map its audio format to a MIME type.
 */
package com.renvoza.core.share;

import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;

public class ShareBundle {

    private String title;
    private String message;
    private String url;
    private String fileUri;
    private String fileType;

    public String getFileType() {
        return fileType;
    }

    public String getFileUri() {
        return fileUri;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "ShareBundle{"
                + "mTitle='" + title + '\''
                + ", mMessage='" + message + '\''
                + ", mUrl='" + url + '\''
                + ", mFileUri='" + fileUri + '\''
                + ", mFileType='" + fileType + '\''
                + '}';
    }

    /**
     * Private so instances come only from Builder; build() returns this same object, so later
     * setter calls on that Builder still change it.
     */
    private ShareBundle() {

    }

    public static class Builder {

        private ShareBundle bundle;

        public Builder() {
            bundle = new ShareBundle();
        }

        public ShareBundle build() {
            if (bundle.title == null || bundle.title.isEmpty()) {
                throw new IllegalArgumentException("title can't be null or empty");
            }
            // A URL alone is enough; without one, both fileUri and fileType must be non-empty,
            // e.g. url null, fileUri set and fileType null throws.
            if ((bundle.url == null || bundle.url.isEmpty())
                    && (bundle.fileUri == null || bundle.fileUri.isEmpty()
                    || bundle.fileType == null || bundle.fileType.isEmpty())) {
                throw new IllegalArgumentException("url or fileUri and fileType can't be null or empty");
            }
            return bundle;
        }

        public Builder setFileType(String fileType) {
            bundle.fileType = fileType;
            return this;
        }

        public Builder setFileUri(String fileUri) {
            bundle.fileUri = fileUri;
            return this;
        }

        public Builder setMessage(String message) {
            bundle.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            bundle.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            bundle.url = url;
            return this;
        }

        /**
         * Overwrites fileUri, fileType and url together; for a format other than MP3 or WAV the
         * type is null, so build() then needs a non-empty server URL.
         */
        public Builder setMix(RenriDex renriDex){
            bundle.fileUri = renriDex.getDataUri();
            bundle.fileType = ShareIntents.getMimeType(renriDex.getAudioFormat());
            bundle.url = renriDex.getServerShareUrl();
            return this;
        }
    }
}
