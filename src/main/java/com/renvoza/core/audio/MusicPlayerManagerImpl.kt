/*
 * Plays one streamed track at a time through a MediaPlayer, driven by a status state machine. load
 * prepares the player asynchronously, moving it to LOADING and then READY. play and pause move it
 * between PLAYING and PAUSED, while stop, an error or completion sends it back to IDLE. Audio
 * focus is requested on every prepare and abandoned on stop, error or completion, and focus
 * changes pause or resume playback. While playing, a main-thread ticker reports progress to the
 * registered listeners every 500 ms.
 */
package com.renvoza.core.audio

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.IOException

class MusicPlayerManagerImpl(private val audioManager: AudioManager) : MusicPlayer {

    private var mediaPlayer: MediaPlayer? = null
    private var trackUrl: String? = null
    /**
     * Track length in milliseconds as a float, set once the player is prepared; the ticker divides
     * by it.
     */
    private var duration = 0f
    private val mainHandler = Handler(Looper.getMainLooper())
    override var status: MusicPlayer.PlayerStatus =
        MusicPlayer.PlayerStatus.IDLE
        private set
    /**
     * Regaining focus calls play, which does nothing unless the player is READY or PAUSED, so a
     * track that was never loaded does not start.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN ->
                play()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS ->
                pause()
        }
    }

    private val listeners = mutableListOf<MusicPlayer.PlayerListener>()

    override fun load(url: String) {
        // Asking for the URL that is already current keeps the existing player and its state
        // instead of preparing again.
        if (trackUrl == url) {
            return
        }

        prepare(url)
    }

    override fun addListener(listener: MusicPlayer.PlayerListener) {
        // Duplicate registrations are ignored, so each listener is called at most once per event.
        if (listener in listeners) {
            return
        }

        listeners.add(listener)
    }

    override fun removeListener(listener: MusicPlayer.PlayerListener) {
        listeners.remove(listener)
    }

    override fun play() {
        // Only a prepared or paused player can start; in every other status the call returns
        // early.
        if (status != MusicPlayer.PlayerStatus.READY && status != MusicPlayer.PlayerStatus.PAUSED) {
            return
        }
        // Starts the progress loop, which then reschedules itself.
        mainHandler.post(progressTicker)
        mediaPlayer!!.start()
        status = MusicPlayer.PlayerStatus.PLAYING
        notifyStateChanged()
    }

    override fun stop() {
        // Once a player has been loaded, the IDLE check is what guards the non-null assertion on
        // mediaPlayer below.
        if (status == MusicPlayer.PlayerStatus.IDLE) {
            return
        }
        // The ticker is removed before the player is released, so a pending tick cannot read the
        // released player.
        mainHandler.removeCallbacks(progressTicker)
        status = MusicPlayer.PlayerStatus.IDLE
        trackUrl = null
        duration = 0f
        mediaPlayer!!.release()
        mediaPlayer = null
        audioManager.abandonAudioFocus(focusListener)
        notifyStateChanged()
    }

    fun pause() {
        if (status != MusicPlayer.PlayerStatus.PLAYING) {
            return
        }
        mainHandler.removeCallbacks(progressTicker)
        mediaPlayer!!.pause()
        status = MusicPlayer.PlayerStatus.PAUSED
        notifyStateChanged()
    }

    /**
     * Any previous player is released before a new one is built, so only one MediaPlayer exists at
     * a time.
     */
    private fun prepare(url: String) {
        trackUrl = url
        if (mediaPlayer != null) {
            mediaPlayer?.release()
            mediaPlayer = null
        }

        // Request audio focus for playback
        audioManager.requestAudioFocus(
            focusListener,  // Use the music stream.
            AudioManager.STREAM_MUSIC,  // Request transient focus.
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
        )
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()
            )
            try {
                setDataSource(trackUrl)
                prepareAsync()
                // Status becomes LOADING right after prepareAsync; READY comes later from the
                // prepared callback.
                status = MusicPlayer.PlayerStatus.LOADING
                notifyStateChanged()
                // Returning true marks the error as handled. The player is torn down and listeners
                // get both a state change and a stop.
                setOnErrorListener { _: MediaPlayer?, _: Int, _: Int ->
                    audioManager.abandonAudioFocus(focusListener)
                    release()
                    mediaPlayer = null
                    trackUrl = null
                    status = MusicPlayer.PlayerStatus.IDLE
                    notifyStateChanged()
                    notifyStopped()
                    true
                }
                setOnPreparedListener {
                    // MediaPlayer reports duration in milliseconds; it is stored here for the
                    // progress fraction.
                    this@MusicPlayerManagerImpl.duration = this@apply.duration.toFloat()
                    status = MusicPlayer.PlayerStatus.READY
                    notifyStateChanged()
                }
                // On completion the status returns to IDLE and trackUrl is cleared, so loading the
                // same URL again prepares it afresh.
                setOnCompletionListener {
                    audioManager.abandonAudioFocus(focusListener)
                    trackUrl = null
                    status = MusicPlayer.PlayerStatus.IDLE
                    notifyStateChanged()
                }
            } catch (exception: IOException) {
                Log.e(TAG, exception.message!!)
                release()
                trackUrl = null
                status = MusicPlayer.PlayerStatus.IDLE
                notifyStateChanged()
                notifyStopped()
            }
        }
    }

    private fun notifyStopped() {
        for (listener in listeners) {
            listener.onStopped()
        }
    }

    private fun notifyProgress(progress: Float) {
        for (listener in listeners) {
            listener.onProgress(progress)
        }
    }

    private fun notifyStateChanged() {
        for (listener in listeners) {
            listener.onStateChanged()
        }
    }

    /**
     * Example: at 30000 ms of a 120000 ms track the progress is 0.25. The loop ends once progress
     * reaches 1, once the player is gone, or when it is neither playing nor paused.
     */
    private val progressTicker: Runnable = object : Runnable {
        override fun run() {
            if (mediaPlayer == null) {
                return
            }
            val progress = mediaPlayer!!.currentPosition / duration
            if (progress >= 1.0f) {
                return
            }
            if (mediaPlayer!!.isPlaying || status == MusicPlayer.PlayerStatus.PAUSED) {
                notifyProgress(progress)
                // Ticks repeat every 500 ms on the main looper.
                mainHandler.postDelayed(this, 500)
            }
        }
    }

    companion object {
        private const val TAG = "MusicPlayerManagerImpl"
    }
}
