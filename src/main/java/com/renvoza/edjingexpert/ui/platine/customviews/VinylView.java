/*
 * Shows a deck's cover as a record, turns touches on the disc into scratch commands for that
 * deck's controller, and rotates the cover and center images to follow playback. init reads the
 * deck id, inflates the layout, and registers a PlatineReceiver that loads the cover when a track
 * with video is added to this deck. It also installs the touch listener that drives startScratch,
 * moveScratch and endScratch. The rotation animator is only a repeating tick: each frame calls
 * setRotation, which discards the animated value and derives the angle from the deck's read
 * position. The cover URL is kept across state save and restore in a Bundle.
 */
package com.renvoza.edjingexpert.ui.platine.customviews;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeck;
import com.belberio.android.sdk.soundsystem.library.deck.SSDeckController;
import com.belberio.android.sdk.soundsystem.library.utils.SSDeviceFeature;
import com.belberio.apps.renvoza.expert.le.R;
import com.renvoza.core.receivers.PlatineReceiver;
import com.renvoza.core.ui.CircleImageView;

public class VinylView extends FrameLayout {
    /**
     * setRotation uses this turntable speed, in revolutions per minute.
     */
    private static final double RPM = 33;
    protected ImageView centerImage;
    protected CircleImageView coverImage;

    protected String lastCoverUrl;
    /**
     * Disc center in view pixels. It is set on each size change, or lazily on the first touch if
     * no size change has happened yet; angleOf measures angles around it.
     */
    private PointF center;

    protected PlatineReceiver platineReceiver;

    private int deckId;
    private SSDeckController deckController = null;

    private boolean scratching;

    private String coverUrl;
    private ObjectAnimator rotationAnimator;

    public VinylView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Returns radians in [0, 2π). y is flipped so up is positive, acos gives the angle from the
     * positive x axis in [0, π], and points above the center are mirrored. For example, right of
     * center gives 0, below gives π/2, left gives π and above gives 3π/2, so the value grows
     * clockwise on screen.
     */
    private static float angleOf(float x, float y, PointF center) {
        float y2 = -(y - center.y);
        float x2 = x - center.x;
        float angle = (float) Math.acos(x2 / (float) Math.sqrt(x2 * x2 + y2 * y2));

        if (y2 > 0) {
            angle = 2 * (float) Math.PI - angle;
        }

        return angle;
    }

    /**
     * end() sets the animator's final value, which calls setRotation once more from the current
     * read position.
     */
    public void setSpinning(boolean spinning) {
        if (spinning) {
            rotationAnimator.start();
        } else {
            rotationAnimator.end();
        }
    }

    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                com.renvoza.edjingexpert.R.styleable.VinylView,
                0, 0);

        try {
            // The deck id picks which deck's controller and track broadcasts this view follows; it
            // defaults to 0.
            deckId = a.getInt(0, 0);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.vynil_view, this);
        coverImage = (CircleImageView) v.findViewById(R.id.vynil);
        centerImage = (ImageView) v.findViewById(R.id.vynil_center);
        // isInEditMode is true in the layout editor preview, where this is skipped. At runtime,
        // post resets both layer types after the current UI-thread work finishes.
        if (!isInEditMode()) {
            post(new Runnable() {
                @Override
                public void run() {
                    centerImage.setLayerType(View.LAYER_TYPE_NONE, null);
                    coverImage.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            });
        }


        platineReceiver = new PlatineReceiver(v.getContext()) {

            @Override
            public void onTrackAddedToDeck(int deckId, String trackTitle, String artistName,
                    String coverUrl, double bpm, String musicalKey, boolean hasCoreAnalyzed,
                    boolean hasVideo, boolean hasRhythm) {

                // Broadcasts for other decks are ignored, and a cover is loaded only when the
                // added track has video.
                if (VinylView.this.deckId == deckId) {
                    if (hasVideo) {
                        loadCover(coverUrl);
                    }
                }
            }
        };
        PlatineReceiver.registerPlatineReceiver(platineReceiver);

        // Uses the first controller listed for this deck id; all scratch calls and the read
        // position in setRotation go through it.
        deckController =
                SSDeck.getInstance().getDeckControllersForId(deckId).get(0);

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // A down event outside the disc returns false and stays unhandled. Moves are
                // consumed but forwarded only while scratching, and up or cancel always ends the
                // scratch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isOnDisc(event.getX(), event.getY())) {
                            startScratch(event.getX(), event.getY());
                            return true;
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (scratching) {
                            moveScratch(event.getX(), event.getY());
                        }

                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        endScratch(event.getX(), event.getY());
                        return true;
                }

                return false;
            }
        });

        // The animated values 0 to 100 are discarded by the setRotation override. The animator
        // only forces that call on each frame, repeating until setSpinning(false).
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 100);
        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private boolean isOnDisc(float x, float y) {
        if (center == null) {
            center = new PointF(getWidth() * 0.5f, getHeight() * 0.5f);
        }

        float diffX = x - center.x;
        float diffY = y - center.y;

        // A strict check against half the width, using integer division; for example, width 301
        // gives radius 150. Height plays no part.
        return diffX * diffX + diffY * diffY < (getWidth() / 2) * (getWidth() / 2);
    }

    protected void endScratch(float x, float y) {
        deckController.setScratchEnd();
        scratching = false;
    }

    /**
     * center is already set here, because startScratch sets it before scratching becomes true.
     */
    protected void moveScratch(float x, float y) {
        float angle = angleOf(x, y, center);
        deckController.setScratchAngle(angle);
    }

    protected void startScratch(float x, float y) {
        if (center == null) {
            center = new PointF(getWidth() * 0.5f, getHeight() * 0.5f);
        }

        final float angle = angleOf(x, y, center);
        deckController.setScratchStart(angle);
        scratching = true;
    }

    /**
     * coverUrl is kept for onSaveInstanceState. Glide is called on every invocation, even for a
     * repeated or null URL, with black as the placeholder.
     */
    public void loadCover(String coverUrl) {
        this.coverUrl = coverUrl;

        if (coverUrl != null) {
            if (!coverUrl.equalsIgnoreCase(lastCoverUrl)) {
                lastCoverUrl = coverUrl;
            }
        }

        Glide.with(this.getContext().getApplicationContext())
                .load(coverUrl)
                .placeholder(android.R.color.black)
                .into(coverImage);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment, so track broadcasts stop reaching the view while
        // it is detached.
        PlatineReceiver.registerPlatineReceiver(platineReceiver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PlatineReceiver.unregisterPlatineReceiver(platineReceiver);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("Bundle.Keys.SAVED_INSTANCE"));
            // Reloads the cover from the same key that onSaveInstanceState writes.
            loadCover(bundle.getString("Bundle.Keys.COVER_URL"));
        } else {
            super.onRestoreInstanceState(BaseSavedState.EMPTY_STATE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putParcelable("Bundle.Keys.SAVED_INSTANCE", superState);
        bundle.putString("Bundle.Keys.COVER_URL", coverUrl);

        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputed on every size change, so scratch angles are measured from the current middle
        // of the view.
        center = new PointF(w * 0.5f, h * 0.5f);
    }

    /**
     * The argument is ignored. Read position divided by frame rate gives seconds, dividing by 60
     * gives minutes, and multiplying by RPM gives revolutions; the fractional part times 360 is
     * the angle in degrees. For example, at 44100 frames per second and position 88200, that is 2
     * s, 1.1 revolutions and about 36 degrees. Only the two images rotate, because
     * super.setRotation is never called.
     */
    @Override
    public void setRotation(float rotation) {
        double rotationPlayer = deckController.getReadPosition() /
                SSDeviceFeature.getInstance().getFrameRate() / 60.0 * RPM;
        float rotate = (float) (((rotationPlayer - Math.floor(rotationPlayer)) * 2 * Math.PI)
                / Math.PI * 180);
        centerImage.setRotation(rotate);
        coverImage.setRotation(rotate);
        invalidate();
    }
}
