package app.source.download;

import android.app.Activity;

/**
 * onAttach and onDetach take an Activity and are meant to be called as a pair.
 */
public interface ActivityHandler {

    /**
     * @param activity the activity to attach to.
     */
    void onAttach(Activity activity);

    boolean checkAvailable();

    /**
     * @param activity the activity to detach from.
     */
    void onDetach(Activity activity);

}
