package com.belberio.android.sdk.mixfader.library.internal.feature.midi;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.midi.MidiDeviceService;
import android.media.midi.MidiDeviceStatus;
import android.media.midi.MidiReceiver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.IOException;

/**
 * MixFaderMidiDeviceService is responsible for sending
 * MIDI data to the receivers of its output ports.
 * For internal use only.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MixFaderMidiDeviceService extends MidiDeviceService {
    /**
     * Messenger used to communicate with MixFaderMidiDeviceService
     */
    final Messenger messenger = new Messenger(new IncomingHandler());

    /**
     * Receivers of the output ports, to which the MIDI data is sent.
     */
    private MidiReceiver[] receivers;


    /**
     * Receives the MIDI data to send.
     */
    class IncomingHandler extends Handler {
        /**
         * Only what == 1 is handled; obj must be a byte array holding at least arg1 bytes.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // obj holds the MIDI bytes, arg1 their count
                case 1: {
                    byte[] data = (byte[]) msg.obj;
                    // receivers is normally assigned in onDeviceStatusChanged; before the first
                    // status change it is fetched on demand.
                    sendToReceivers(data, msg.arg1);
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The MIDI framework returns its binder only for its own bind intent; any other intent
        // gets the Messenger binder.
        IBinder binder = super.onBind(intent);
        if (binder != null) {
            return binder;
        }

        return messenger.getBinder();
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDeviceStatusChanged(MidiDeviceStatus status) {
        super.onDeviceStatusChanged(status);
        // Refresh the cached output receivers on every status change, because sendToReceivers
        // reads only this array.
        receivers = getOutputPortReceivers();
    }

    @Override
    public MidiReceiver[] onGetInputPortReceivers() {
        // No input ports, so this service only sends MIDI and never receives it.
        return new MidiReceiver[0];
    }

    private void sendToReceivers(byte[] data, int count) {
        if (receivers == null) {
            receivers = getOutputPortReceivers();
            if (receivers == null) {
                return;
            }
        }
        for (int i = 0; i < receivers.length; i++) {
            try {
                // Every receiver gets the same count bytes from offset 0, stamped with the current
                // time. A receiver that fails is logged and the loop goes on to the rest.
                receivers[i].send(data, 0, count, System.nanoTime());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("MixFaderService", "midiReceivers[" + i + "].send failure " + e.getMessage());
            }
        }
    }
}
