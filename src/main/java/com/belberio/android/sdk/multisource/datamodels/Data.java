package com.belberio.android.sdk.multisource.datamodels;

/**
 * An item served by a music source: a track, an album, an artist, a playlist, a genre, a radio or
 * a user. It is known by its data id, its data type and the id of the source it comes from.
 */
public interface Data {

    /**
     * @return the url or uri of the cover for the requested size, or null if there is none.
     */
    String getCover(int width, int height);

    String getDataId();

    int getDataType();

    int getSourceId();

    void setSourceId(int sourceId);

    /**
     * Helpers shared by every data type.
     */
    final class Utils {

        private Utils() {
        }

        /**
         * Two data are equal when they come from the same source and have the same data type and
         * the same data id, even if they are distinct objects.
         */
        public static boolean equals(Data first, Data second) {
            if (first == second) {
                return true;
            }
            if (first == null || second == null) {
                return false;
            }
            return first.getSourceId() == second.getSourceId()
                    && first.getDataType() == second.getDataType()
                    && first.getDataId() != null
                    && first.getDataId().equals(second.getDataId());
        }
    }
}
