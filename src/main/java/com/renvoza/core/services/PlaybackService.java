/*
 * Keeps a foreground service showing one of two custom playback notifications, a two-deck layout
 * under id 5 or an automix layout under id 6, and keeps it in step with the decks' play state.
 * Update and dismiss intents arrive through onStartCommand, which lazily resolves the deck
 * controllers and helper managers and then asks the inner PlaybackHandler to run an update 250 ms
 * later. The update picks the automix or deck path by whether the automix is running. Each path
 * rewrites the RemoteViews of a notification built once in onCreate, cancels the other
 * notification, and either stays in the foreground while a deck plays or schedules a stop after
 * two idle minutes.
 */
package com.renvoza.core.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belberio.android.sdk.multisource.datamodels.Data;
import com.belberio.android.sdk.multisource.datamodels.Track;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.turntable.SSTurntable;
import com.renvoza.core.R;
import com.renvoza.core.automix.AutomixManager;
import com.renvoza.core.automix.DeckManager;
import com.renvoza.core.receivers.NotificationPlayerReceiver;
import com.renvoza.core.util.MediaControlManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import legacy.notification.LegacyNotifications;

/**
 * Service displaying the playback notification and handling its update and dismiss commands.
 */
public abstract class PlaybackService extends Service {
    /**
     * 120000 ms: how long the service may sit with nothing playing before MSG_STOP makes it call
     * stopSelf.
     */
    private static final long IDLE_TIMEOUT = TimeUnit.MINUTES.toMillis(2);
    // Notification colors and backgrounds
    private static int textColor;
    /**
     * Static, so it is shared by every instance in the process; it is loaded once in onCreate
     * together with textColor, and used for the slot-1 track text and the slot-1 button tint.
     */
    private static int highlightTextColor;
    /**
     * A drawable resource id, not a color; it is applied through setBackgroundResource on the
     * compact and expanded deck layouts.
     */
    private static int buttonBackground;
    /**
     * Drawable resource id used as the background of R.id.G3 in the expanded deck layout only.
     */
    private static int altButtonBackground;
    /** {@code true} once the notification has been updated and until it is dismissed. */
    public static boolean running = false;
    /** Identifier of the Service's active notification. */
    private int activeNotificationId;
    /** Android notification manager. */
    private NotificationManager notificationManager;
    /** Notification used while the player is running. */
    private Notification deckNotification;
    /** Notification used while the automix is running. */
    private Notification automixNotification;
    /** Internal handler used to call asynchronous operations. */
    private PlaybackHandler handler;
    /** Media control manager. */
    private MediaControlManager mediaControlManager;
    /** Deck controllers. */
    @Nullable
    private SSDeckController[] deckControllers;
    /** Automix manager. */
    private AutomixManager automixManager;
    /** Deck manager. */
    private DeckManager deckManager;
    /**
     * Edge length in pixels of the square cover requested from Glide, read in onCreate from
     * R.dimen.R.
     */
    private int artSize;
    /**
     * Text shown in place of a track name when a deck slot has no loaded track; read from
     * R.string.m0 in onCreate.
     */
    private String unknownTrackName;
    /**
     * Set when the notification was dismissed, so that it is removed instead of kept once the
     * playback stops.
     */
    private boolean dismissed;

    /**
     * Builds the automix notification once, without track data. Its compact view carries
     * play/pause (R.id.x3) and next (R.id.w3) buttons, and its expanded view carries R.id.s3 and
     * R.id.r3; updateAutomixNotification later fills in text, cover and icons. On Android O and
     * later the builder needs the channel id from R.string.t2, which must match the channel made
     * in createNotificationChannel.
     */
    @SuppressLint("NewApi")
    private static Notification buildAutomixNotification(Context context) {
        // Preparing intents
        PendingIntent playPauseIntent = NotificationPlayerReceiver.getPlayPauseIntent(context);
        // Each PendingIntent comes from NotificationPlayerReceiver, so button taps are delivered
        // as broadcasts rather than to this service.
        PendingIntent nextIntent = NotificationPlayerReceiver.getNextIntent(context);
        PendingIntent automixIntent = NotificationPlayerReceiver.getAutomixIntent(context);

        Notification.Builder builder;
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder =
                    new Notification.Builder(
                            context, context.getResources().getString(R.string.t2));
            // setAutoCancel removes the notification when it is tapped, and setLocalOnly keeps it
            // from being bridged to other connected devices.
            builder.setContentIntent(automixIntent)
                    .setContentTitle(context.getString(R.string.notification_player_title))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setLocalOnly(true);
            notification = builder.build();
        } else {
            // Before Android O there are no channels, so the compat builder is created without a
            // channel id.
            NotificationCompat.Builder builderCompat = new NotificationCompat.Builder(context);
            builderCompat
                    .setContentIntent(automixIntent)
                    .setContentTitle(context.getString(R.string.notification_player_title))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setLocalOnly(true);
            notification = builderCompat.build();
        }
        // Play/Pause & Next buttons
        RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.j0);
        views.setOnClickPendingIntent(R.id.x3, playPauseIntent);
        views.setOnClickPendingIntent(R.id.w3, nextIntent);
        // Assigning contentView directly replaces whatever layout the builder produced with the
        // custom RemoteViews.
        notification.contentView = views;

        // bigContentView exists only from Jelly Bean on; on older releases it stays null, and the
        // update methods check for that before touching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Play/Pause & Next buttons on the expanded notification
            RemoteViews expandedView =
                    new RemoteViews(
                            context.getPackageName(),
                            R.layout.k0);
            expandedView.setOnClickPendingIntent(R.id.s3, playPauseIntent);
            expandedView.setOnClickPendingIntent(R.id.r3, nextIntent);
            notification.bigContentView = expandedView;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Extra setup needed before Lollipop
            LegacyNotifications.prepareAutomixNotification(context, notification);
        }

        // Set again after the legacy preparation, so the tap target always ends up as the automix
        // intent whatever that step changed.
        notification.contentIntent = automixIntent;
        return notification;
    }

    /**
     * Builds the two-deck notification once. Its compact view has an automix button (R.id.A3) and
     * a slot-0 play/pause button (R.id.J3). The expanded view adds a slot-1 play/pause button,
     * giving B3, C3 and D3. Tapping the body fires platineIntent.
     */
    @SuppressLint("NewApi")
    private static Notification buildDeckNotification(Context context) {
        // Preparing intents
        PendingIntent playPauseDeckAIntent = NotificationPlayerReceiver.getPlayPauseDeckAIntent(
                context);
        PendingIntent playPauseDeckBIntent = NotificationPlayerReceiver.getPlayPauseDeckBIntent(
                context);
        PendingIntent automixIntent = NotificationPlayerReceiver.getAutomixIntent(context);
        PendingIntent platineIntent = NotificationPlayerReceiver.getPlatineIntent(context);

        Notification.Builder builder;
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder =
                    new Notification.Builder(
                            context, context.getResources().getString(R.string.t2));
            builder.setContentIntent(platineIntent)
                    .setContentTitle(context.getString(R.string.notification_player_title))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setLocalOnly(true);
            notification = builder.build();
        } else {
            NotificationCompat.Builder builderCompat = new NotificationCompat.Builder(context);
            builderCompat
                    .setContentIntent(platineIntent)
                    .setContentTitle(context.getString(R.string.notification_player_title))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setAutoCancel(true)
                    .setLocalOnly(true);
            notification = builderCompat.build();
        }
        // Automix & deck A Play/Pause buttons
        RemoteViews views =
                new RemoteViews(context.getPackageName(), R.layout.l0);
        views.setOnClickPendingIntent(R.id.A3, automixIntent);
        views.setOnClickPendingIntent(R.id.J3, playPauseDeckAIntent);

        // Only the compact layout is attached here; the expanded one is attached below when the
        // release supports it.
        notification.contentView = views;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Automix & deck A/B Play/Pause buttons on the expanded notification
            RemoteViews expandedView =
                    new RemoteViews(
                            context.getPackageName(),
                            R.layout.m0);
            expandedView.setOnClickPendingIntent(R.id.B3, automixIntent);
            expandedView.setOnClickPendingIntent(R.id.C3, playPauseDeckAIntent);
            expandedView.setOnClickPendingIntent(R.id.D3, playPauseDeckBIntent);
            notification.bigContentView = expandedView;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Extra setup needed before Lollipop
            LegacyNotifications.prepareDeckNotification(context, notification);
        }

        // As in the automix builder, this re-applies the body tap intent after any pre-Lollipop
        // preparation.
        notification.contentIntent = platineIntent;
        return notification;
    }

    /**
     * Create the notifications channel for managing notification settings.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // The channel id must be the same string the O builders pass, or the notifications would
        // be posted to a channel that does not exist.
        String id = getResources().getString(R.string.t2);
        String name = getResources().getString(R.string.u2);
        String description = getResources().getString(R.string.s2);
        // Low importance posts silently. Together with vibration, lights and badge being off, the
        // frequent re-posts on each update stay unobtrusive.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        channel.enableVibration(false);
        channel.enableLights(false);
        channel.setShowBadge(false);

        // Called on every onCreate; re-creating a channel that already exists does not reset the
        // user's settings for it.
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * False when the controllers array or slot 0 is still null, as before the first onStartCommand
     * has resolved the controllers.
     */
    private boolean isDeckAPlaying() {
        return deckControllers != null &&
                deckControllers[0] != null && deckControllers[0].isPlaying();
    }

    /**
     * Same check as isDeckAPlaying, but for slot 1, which is filled from
     * getDeckControllersForId(1).
     */
    private boolean isDeckBPlaying() {
        return deckControllers != null &&
                deckControllers[1] != null && deckControllers[1].isPlaying();
    }

    /**
     * Updates the automix notification and the foreground state of the service.
     */
    @SuppressLint("NewApi")
    private void updateAutomixNotification() {
        // Returning early on -1 leaves both the notification and the foreground state untouched,
        // so any pending stop message still applies.
        int deckId = automixManager.getActiveDeck();
        if (deckId == -1) {
            return; // no player is set as active
        }

        // The expanded-view check reads deckNotification, not automixNotification; both are built
        // on the same release, so their bigContentView is either set on both or on neither.
        boolean notificationHasBigView = deckNotification.bigContentView != null;

        boolean isAPlaying = isDeckAPlaying();
        boolean isBPlaying = isDeckBPlaying();

        // The play state covers both slots, not only the active deck, so the button shows pause
        // while either deck plays.
        boolean play = isAPlaying || isBPlaying;

        // The other slot is picked by simple flipping. An active deck of 0 gives 1, and any other
        // id, such as 1, gives 0.
        int nextDeckId = 0;
        if (deckId == 0) {
            nextDeckId = 1;
        }

        // The automix path passes true and also calls refresh, while the deck path passes false
        // and skips the refresh.
        mediaControlManager.updatePlaybackState(true);
        mediaControlManager.refresh();

        Track loadedTrack = deckManager.getLoadedTrack(deckId);
        String trackName;
        if (loadedTrack != null) {
            trackName = loadedTrack.getTrackName();
        } else {
            trackName = unknownTrackName;
        }

        Track loadedTrackForNextItem = deckManager.getLoadedTrack(nextDeckId);
        String nextItemDescription;
        if (loadedTrackForNextItem != null) {
            nextItemDescription = loadedTrackForNextItem.getTrackName();
        } else {
            nextItemDescription = unknownTrackName;
        }

        automixNotification.contentView.setTextViewText(R.id.z3, trackName);
        if (notificationHasBigView) {
            automixNotification.bigContentView.setTextViewText(R.id.u3, trackName);
            automixNotification.bigContentView.setTextViewText(R.id.v3, nextItemDescription);
        }

        // Set album art
        boolean wantExpanded = notificationHasBigView;
        // The cover loads asynchronously. The callbacks only change the RemoteViews held by
        // automixNotification, so the image is seen the next time that notification is posted by
        // startForeground or notify. A missing loaded track gives Glide a null model, which ends
        // in the default drawable R.drawable.w.
        Glide.with(this)
           .asBitmap()
           .load(loadedTrack != null ? loadedTrack.getCover(artSize, artSize) : null)
           .centerCrop()
           .placeholder(R.drawable.w)
           .into(new CustomTarget<Bitmap>(artSize, artSize) {
               @Override
               public void onLoadCleared(@Nullable Drawable placeholder) {
                   automixNotification.contentView
                           .setImageViewResource(R.id.y3,
                                                 R.drawable.w);
                   if (wantExpanded) {
                       automixNotification.bigContentView
                               .setImageViewResource(
                                       R.id.t3,
                                       R.drawable.w);
                   }
               }

               @Override
               public void onResourceReady(@NonNull Bitmap resource,
                             @Nullable Transition<? super Bitmap> transition) {
                   automixNotification.contentView
                           .setImageViewBitmap(R.id.y3,
                                               resource);

                   if (wantExpanded) {
                       automixNotification.bigContentView
                               .setImageViewBitmap(
                                       R.id.t3,
                                       resource);
                   }
               }

               @Override
               public void onLoadFailed(@Nullable Drawable placeholder) {
                   automixNotification.contentView
                           .setImageViewResource(R.id.y3,
                                                 R.drawable.w);
                   if (wantExpanded) {
                       automixNotification.bigContentView
                               .setImageViewResource(
                                       R.id.t3,
                                       R.drawable.w);
                   }
               }
           });

        // set play/pause state
        int icon = play ? R.drawable.ic_notification_pause : R.drawable.ic_play;
        automixNotification.contentView.setImageViewResource(R.id.x3, icon);
        if (notificationHasBigView) {
            automixNotification.bigContentView.setImageViewResource(R.id.s3, icon);
        }

        // Removes the deck notification so that only the automix one is visible.
        notificationManager.cancel(5);
        // While either deck plays, the service keeps the foreground state with notification 6 and
        // records that id for later cancels.
        if (play) { // check to see if the music is playing
            startForeground(6, automixNotification);
            activeNotificationId = 6;
        } else { // running in background
            // Earlier stop messages are not removed here. onStartCommand clears them before each
            // update, so the stop fires about two minutes after the last update that found nothing
            // playing.
            handler.sendEmptyMessageDelayed(PlaybackHandler.MSG_STOP, IDLE_TIMEOUT);

            // A pending dismissal removes the notification with the foreground state and is
            // consumed, so only the next idle update honours it.
            if (dismissed) {
                stopForeground(true);
                dismissed = false;
            } else {
                // stop and keep the notification
                stopForeground(false);
                // Leaving the foreground state and re-posting without the ongoing flag keeps the
                // paused notification visible but lets the user swipe it away.
                automixNotification.flags &= ~Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(6, automixNotification);
            }
        }
    }

    /**
     * Run from the handler on each MSG_UPDATE. It asks the AutomixManager singleton afresh each
     * time, so a switch between automix and manual play changes which notification the next update
     * shows.
     */
    private void updateNotification() {
        if (AutomixManager.getInstance(getApplicationContext()).isRunning()) {
            updateAutomixNotification();
        } else {
            updateDeckNotification();
        }
    }

    /**
     * Updates the deck notification and the foreground state of the service.
     */
    @SuppressLint("NewApi")
    private void updateDeckNotification() {
        // Unlike the automix path, this also checks the release, so bigContentView is never
        // touched below Jelly Bean.
        boolean notificationHasBigView =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                        deckNotification.bigContentView != null;
        // The cover replaces the automix button only when R.string.o2 equals this app's package
        // name; otherwise the cover views keep their layout defaults.
        boolean displayCover = getApplicationContext()
                                       .getResources()
                                       .getString(R.string.o2)
                                       .equals(
                                               getApplicationContext().getPackageName());

        boolean isAPlaying = isDeckAPlaying();
        boolean isBPlaying = isDeckBPlaying();

        boolean play = isAPlaying || isBPlaying;

        mediaControlManager.updatePlaybackState(false);

        // Slot 0 feeds the main title and its play/pause button, and slot 1 feeds the secondary
        // line and the expanded-only button.
        Track loadedTrack = deckManager.getLoadedTrack(0);
        String trackName;
        if (loadedTrack != null) {
            trackName = loadedTrack.getTrackName();
        } else {
            trackName = unknownTrackName;
        }

        Track loadedTrackForNextItem = deckManager.getLoadedTrack(1);
        String nextItemDescription;
        if (loadedTrackForNextItem != null) {
            nextItemDescription = loadedTrackForNextItem.getTrackName();
        } else {
            nextItemDescription = unknownTrackName;
        }

        if (displayCover) {
            // Hides the automix button (R.id.A3) and shows the cover (R.id.K3) in its place, and
            // the expanded view swaps B3 for E3 the same way.
            deckNotification.contentView.setViewVisibility(R.id.A3, View.INVISIBLE);
            deckNotification.contentView.setViewVisibility(R.id.K3, View.VISIBLE);
            if (notificationHasBigView) {
                deckNotification.bigContentView.setViewVisibility(R.id.B3,
                                                                  View.INVISIBLE);
                deckNotification.bigContentView.setViewVisibility(R.id.E3,
                                                                  View.VISIBLE);
            }
            // The cover comes from the slot-0 track, or from the slot-1 track when slot 0 is
            // empty. With both empty, the default drawable is set directly without starting a
            // Glide load.
            Data data;
            if (loadedTrack != null) {
                data = loadedTrack;
            } else {
                data = loadedTrackForNextItem;
            }
            if (data != null) {
                boolean wantExpanded = notificationHasBigView;
                // As in the automix path, the bitmap only updates the stored RemoteViews; it
                // appears once deckNotification is next posted.
                Glide.with(this)
                   .asBitmap()
                   .load(data.getCover(artSize, artSize))
                   .centerCrop()
                   .placeholder(R.drawable.w)
                   .into(new CustomTarget<Bitmap>(artSize, artSize) {
                       @Override
                       public void onLoadCleared(@Nullable Drawable placeholder) {
                           deckNotification.contentView
                                   .setImageViewResource(
                                           R.id.K3,
                                           R.drawable.w);
                           if (wantExpanded) {
                               deckNotification.bigContentView
                                       .setImageViewResource(
                                               R.id.E3,
                                               R.drawable.w);
                           }
                       }

                       @Override
                       public void onResourceReady(@NonNull Bitmap resource,
                                     @Nullable
                                             Transition<? super Bitmap> transition) {
                           deckNotification.contentView
                                   .setImageViewBitmap(R.id.K3,
                                                       resource);

                           if (wantExpanded) {
                               deckNotification.bigContentView
                                       .setImageViewBitmap(
                                               R.id.E3,
                                               resource);
                           }
                       }

                       @Override
                       public void onLoadFailed(@Nullable Drawable placeholder) {
                           deckNotification.contentView
                                   .setImageViewResource(
                                           R.id.K3,
                                           R.drawable.w);
                           if (wantExpanded) {
                               deckNotification.bigContentView
                                       .setImageViewResource(
                                               R.id.E3,
                                               R.drawable.w);
                           }
                       }
                   });
            } else {
                deckNotification.contentView.setImageViewResource(R.id.K3, R.drawable.w);
                if (notificationHasBigView) {
                    deckNotification.bigContentView
                            .setImageViewResource(
                                    R.id.E3,
                                    R.drawable.w);
                }
            }
        }

        deckNotification.contentView.setTextViewText(R.id.M3, trackName);
        deckNotification.contentView.setTextColor(R.id.M3, textColor);

        if (notificationHasBigView) {
            deckNotification.bigContentView.setTextViewText(R.id.H3, trackName);
            deckNotification.bigContentView.setTextColor(R.id.H3, textColor);
            deckNotification.bigContentView.setTextViewText(R.id.I3, nextItemDescription);
            deckNotification.bigContentView.setTextColor(R.id.I3, highlightTextColor);
        }

        // The slot-0 button is shown only with a track loaded. Its icon follows that slot's own
        // play state, and it is tinted through ImageView.setColorFilter by reflection, since
        // RemoteViews can only call methods by name.
        if (loadedTrack != null) { // check to see if a track is loaded on deck A
            // Track is loaded
            int icon = isAPlaying ? R.drawable.ic_notification_pause : R.drawable.ic_play;
            deckNotification.contentView.setViewVisibility(R.id.J3, View.VISIBLE);
            deckNotification.contentView.setImageViewResource(R.id.J3, icon);
            deckNotification.contentView.setInt(R.id.J3,
                                                "setColorFilter",
                                                textColor);

            if (notificationHasBigView) {
                deckNotification.bigContentView.setViewVisibility(R.id.C3, View.VISIBLE);
                deckNotification.bigContentView.setImageViewResource(R.id.C3, icon);
                deckNotification.bigContentView.setInt(R.id.C3,
                                                       "setColorFilter",
                                                       textColor);
            }
        } else {
            // No track loaded
            deckNotification.contentView.setViewVisibility(R.id.J3, View.INVISIBLE);

            if (notificationHasBigView) {
                deckNotification.bigContentView.setViewVisibility(R.id.C3, View.INVISIBLE);
            }
        }

        // The slot-1 button exists only in the expanded layout, so nothing changes here when there
        // is no big view.
        if (notificationHasBigView) {
            if (loadedTrackForNextItem != null) { // check to see if a track is loaded on deck B
                // Track is loaded
                int icon = isBPlaying ? R.drawable.ic_notification_pause : R.drawable.ic_play;

                deckNotification.bigContentView.setViewVisibility(R.id.D3, View.VISIBLE);
                deckNotification.bigContentView.setImageViewResource(R.id.D3, icon);
                deckNotification.bigContentView.setInt(R.id.D3,
                                                       "setColorFilter",
                                                       highlightTextColor);
            } else {
                // No track loaded
                deckNotification.bigContentView.setViewVisibility(R.id.D3, View.INVISIBLE);
            }
        }

        // Set background resource
        deckNotification.contentView
                .setInt(R.id.L3, "setBackgroundResource", buttonBackground);

        if (notificationHasBigView) {
            deckNotification.bigContentView
                    .setInt(R.id.F3, "setBackgroundResource", buttonBackground);
            deckNotification.bigContentView
                    .setInt(R.id.G3, "setBackgroundResource", altButtonBackground);
        }

        // Removes the automix notification so that only the deck one is visible.
        notificationManager.cancel(6);
        if (play) { // check to see if the music is playing
            startForeground(5, deckNotification);
            activeNotificationId = 5;
        } else { // running in background
            // For example, an update intent at 0 ms that finds both decks paused updates at 250 ms
            // and queues a stop for 120250 ms. Another intent at 60000 ms clears that stop, and
            // its update queues one for 180250 ms instead.
            handler.sendEmptyMessageDelayed(PlaybackHandler.MSG_STOP, IDLE_TIMEOUT);

            if (dismissed) {
                stopForeground(true);
                dismissed = false;
            } else {
                // stop and keep the notification
                stopForeground(false);
                // Same keep-but-swipeable re-post as the automix path, under id 5.
                deckNotification.flags &= ~Notification.FLAG_ONGOING_EVENT;
                notificationManager.notify(5, deckNotification);
            }
        }
    }

    /**
     * The order of setup matters: the handler and both notifications are built first, and the
     * notification manager is fetched before the channel is created, because creating the channel
     * uses it. The channel must exist on Android O and later before startForeground posts on it.
     * Entering the foreground with the unfilled deck notification happens last.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        unknownTrackName =
                getApplicationContext().getResources().getString(R.string.m0);

        handler = new PlaybackHandler(this);
        deckNotification = buildDeckNotification(this);
        automixNotification = buildAutomixNotification(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // Initialize all configurations.
        Resources resources = getResources();
        artSize = resources.getDimensionPixelSize(R.dimen.R);

        // Zero marks the static colors as not yet loaded, so they are resolved once per process
        // rather than on every service creation.
        if (textColor == 0) {
            textColor = ResourcesCompat.getColor(resources, R.color.e, null);
            highlightTextColor = ResourcesCompat.getColor(resources, R.color.f, null);
            buttonBackground = R.drawable.notification_button_background;
            altButtonBackground = R.drawable.notification_button_background_alt;
        }

        startForeground(5, deckNotification);
        activeNotificationId = 5;
    }

    /**
     * Returning null makes the service start-only; callers drive it with intents handled by
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Cancels whichever notification id was last used for the foreground. It also drops every
     * queued handler message, because a null token removes all of them, so no update or stop runs
     * against a destroyed service.
     */
    @Override
    public void onDestroy() {
        notificationManager.cancel(activeNotificationId);
        handler.removeCallbacksAndMessages(null);
        if (mediaControlManager != null) {
            mediaControlManager.release();
        }
        super.onDestroy();
    }

    /**
     * Handles both the update and the dismiss actions. It also lazily fills the two
     * deck-controller slots, returning START_NOT_STICKY so the system does not restart the service
     * after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Entering the foreground before any early return covers every start, including one that
        // stops at once. If the caller used startForegroundService, this also meets the platform's
        // requirement to call startForeground promptly.
        startForeground(5, deckNotification);

        // Don't run the notification service on a retried start or without turntable controllers.
        if (flags == START_FLAG_RETRY ||
                SSTurntable.getInstance().getTurntableControllers().size() == 0) {
            // Start the launch activity instead and stop the service.
            startActivity(createLaunchIntent());
            // stopSelf after startActivity means this start ends with the launch intent sent and
            // the service stopping, and onDestroy then cancels notification 5.
            stopSelf();
            return START_NOT_STICKY;
        }

        // update the notification if the decks are found / have changed
        if (deckControllers == null) {
            // Slots stay null until SSDeck reports a controller for that id; a filled slot is
            // never replaced, and empty slots are retried on every later command.
            deckControllers = new SSDeckController[2];
        }
        if (deckControllers[0] == null) {

            // Only the first controller returned for deck id 0 is kept; a null or empty list
            // leaves the slot empty for now.
            List<SSDeckController> deckControllersForId =
                    SSDeck.getInstance()
                          .getDeckControllersForId(
                                  0);

            if (deckControllersForId != null && deckControllersForId.size() > 0) {
                deckControllers[0] = deckControllersForId.get(0);
            }
        }
        if (deckControllers[1] == null) {


            List<SSDeckController> deckControllersForId =
                    SSDeck.getInstance()
                          .getDeckControllersForId(
                                  1);

            if (deckControllersForId != null && deckControllersForId.size() > 0) {
                deckControllers[1] = deckControllersForId.get(0);
            }
        }

        // A null intent or an unknown action skips both branches, so the call only enters the
        // foreground and resolves controllers.
        if (intent != null) {
            String action = intent.getAction();
            // The managers are created only on this path, before MSG_UPDATE is queued, so the
            // update methods can rely on them by the time the handler runs.
            if ("PlaybackService.Actions.ACTION_UPDATE_NOTIFICATION".equals(action)) {
                Context applicationContext = getApplicationContext();

                if (automixManager == null) {
                    automixManager = AutomixManager.getInstance(applicationContext);
                }
                if (deckManager == null) {
                    deckManager = DeckManager.getInstance(applicationContext);
                }
                if (mediaControlManager == null) {
                    AudioManager audioManager = (AudioManager) applicationContext.getSystemService(
                            AUDIO_SERVICE);
                    String packageName = applicationContext.getPackageName();
                    // The media control icon depends on whether the package name starts with the
                    // string from R.string.m2.
                    String app_type = applicationContext.getString(R.string.m2);
                    mediaControlManager =
                            new MediaControlManager(applicationContext,
                                                    audioManager,
                                                    packageName.startsWith(
                                                            app_type) ? R.drawable.ic_media_control_expert :
                                                            R.drawable.ic_media_control);
                }

                // Removing any pending stop keeps an active session alive. Dropping the queued
                // update and re-sending it with a 250 ms delay merges bursts, so intents at 0 ms
                // and 100 ms give one update at 350 ms.
                handler.removeMessages(PlaybackHandler.MSG_STOP);
                handler.removeMessages(PlaybackHandler.MSG_UPDATE);
                handler.sendEmptyMessageDelayed(PlaybackHandler.MSG_UPDATE, 250L);
                running = true;
            } else if ("PlaybackService.Actions.ACTION_DISMISS_NOTIFICATION".equals(action)) {
                // different Intent to delete the notification
                dismissed = true;
                // The dismiss action sets dismissed first. Then a later idle update removes the
                // notification instead of re-posting it, even though this call has already left
                // the foreground state.
                stopForeground(true);
                if (notificationManager != null) {
                    // Get rid of the notification altogether.
                    notificationManager.cancel(activeNotificationId);
                }
                if (mediaControlManager != null) {
                    mediaControlManager.updatePlaybackState(false);
                }
                running = false;
            }
        }

        // START_NOT_STICKY here too, so pending intents are not redelivered after the process is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * Get the intent of the activity to start when the service cannot run.
     *
     * @return the intent.
     */
    protected abstract Intent createLaunchIntent();

    /**
     * Runs on the Looper of the thread that built it, the main thread in onCreate. All
     * notification updates and the idle stop are therefore serialized there with the service
     * callbacks.
     */
    private static class PlaybackHandler extends Handler {
        public static final int MSG_UPDATE = 10;
        public static final int MSG_STOP = 20;
        private final PlaybackService service;

        /**
         * Holds a direct reference to the service so that messages can call its private update
         * method and stopSelf.
         */
        public PlaybackHandler(PlaybackService service) {
            this.service = service;
        }

        private void handleUpdate() {
            service.updateNotification();
        }

        private void handleStop() {
            // stopSelf lets the system destroy the service, which leads to onDestroy cancelling
            // the active notification.
            service.stopSelf();
        }

        /**
         * A null message is ignored. Only MSG_UPDATE (10) and MSG_STOP (20) are ever sent by the
         * service, so any other code means a caller outside this class queued it.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case MSG_UPDATE:
                        handleUpdate();
                        break;
                    case MSG_STOP:
                        handleStop();
                        break;
                    default:
                        // Failing loudly on an unknown code keeps a stray message from being
                        // silently dropped.
                        throw new IllegalArgumentException(
                                "Unsupported message. Found: " +
                                        msg);
                }
            }
        }
    }
}
