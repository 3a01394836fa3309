/*
 * Plays one sound at a time for remote clients. Commands reach onCommand through a Handler on the
 * main looper, so they are handled in order on the main thread. play drops any player still in
 * use, builds a new MediaPlayer and prepares it asynchronously. Its prepared, completion and error
 * listeners act only while that player is still the field player, so callbacks from a replaced
 * player are ignored. Each state goes to every registered client as message 101 with the current
 * request, and the outcome as message 102.
 */
package com.solsabex.framework.service.bus;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The player side of the service bus: it takes RemotePlayer's commands (0 play a request, 1 pause,
 * 2 resume, 3 seek, 4 progress, 5 next) on the main thread, plays the sound, and tells the
 * registered clients each state change (message 101) and the end of playback (message 102).
 */
public class ServiceBusImpl implements ServiceBus {

    private static final String TAG = "ServiceBus";

    /**
     * Sent as the "status" int of message 101; message 102 instead carries status 1 with a
     * "result" flag.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_PREPARING = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;
    public static final int STATE_COMPLETED = 7;
    /** The sound was stopped because another one started. */
    public static final int STATE_INTERRUPTED = 8;

    /**
     * Kept in registration order. Each notify loop walks a copy, so a client may register another
     * from inside onMessage without a ConcurrentModificationException.
     */
    private final List<BusClient> clients = new ArrayList<BusClient>();
    private final Messenger messenger;
    /**
     * The player for current, or null when nothing is loaded; listeners compare their MediaPlayer
     * with it to spot stale callbacks.
     */
    private MediaPlayer player;
    private AudioRequest current;
    /** Whether the current sound is ready, and the seek asked for before it was (-1: none). */
    private boolean prepared;
    private int pendingSeek = -1;

    public ServiceBusImpl(Context context) {
        // Commands from any sender are queued onto the main thread, whatever thread the Messenger
        // is used from.
        messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onCommand(msg);
            }
        });
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public void register(BusClient receiver) {
        // A client is bound once; registering it again neither adds it twice nor calls onBind
        // again.
        if (!clients.contains(receiver)) {
            clients.add(receiver);
            receiver.onBind(this);
        }
    }

    @Override
    public void stop() {
        // Clients hear STATE_STOPPED before they are unbound; with no player, no state is sent.
        release(STATE_STOPPED);
        for (BusClient client : new ArrayList<BusClient>(clients)) {
            client.onUnbind();
        }
        clients.clear();
    }

    private void onCommand(Message msg) {
        switch (msg.what) {
            case 0:
                Bundle data = msg.getData();
                // The class loader is set before getSerializable so the AudioRequest can be read
                // back from the Bundle.
                data.setClassLoader(AudioRequest.class.getClassLoader());
                play((AudioRequest) data.getSerializable("song"));
                break;
            case 1:
                if (player != null && player.isPlaying()) {
                    player.pause();
                    notifyState(STATE_PAUSED);
                }
                break;
            case 2:
                // Resume needs a prepared player; a player still loading is started by onPrepared
                // anyway.
                if (player != null && prepared && !player.isPlaying()) {
                    player.start();
                    notifyState(STATE_PLAYING);
                }
                break;
            case 3:
                // a seek asked for while the sound still loads waits until it is ready
                if (player != null && prepared) {
                    player.seekTo(msg.arg1);
                } else if (player != null) {
                    pendingSeek = msg.arg1;
                }
                break;
            case 4:
                replyProgress(msg);
                break;
            case 5:
                // Next only stops the current sound with STATE_STOPPED; no other request is
                // started here.
                release(STATE_STOPPED);
                break;
            default:
                break;
        }
    }

    private void play(final AudioRequest request) {
        // A sound still playing ends first with STATE_INTERRUPTED, sent with its own request
        // before current is replaced, so a null request simply stops playback.
        release(STATE_INTERRUPTED);
        if (request == null) {
            return;
        }
        current = request;
        // Both are reset so the readiness or pending seek of the previous sound doesn't carry
        // over.
        prepared = false;
        pendingSeek = -1;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(request.getSource());
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    // Drops callbacks from a player that was replaced or released since.
                    if (p == player) {
                        prepared = true;
                        if (pendingSeek >= 0) {
                            // A seek asked for during loading, such as 30000 ms, is applied here
                            // just before start.
                            p.seekTo(pendingSeek);
                        }
                        p.start();
                        notifyState(STATE_PLAYING);
                    }
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (p == player) {
                        // Clients get COMPLETED, then result true, both with the finished request,
                        // before releasePlayer clears current.
                        notifyState(STATE_COMPLETED);
                        notifyResult(true);
                        releasePlayer();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    if (p == player) {
                        notifyState(STATE_ERROR);
                        notifyResult(false);
                        releasePlayer();
                    }
                    // Returning true marks the error handled, so MediaPlayer doesn't also call
                    // onCompletion.
                    return true;
                }
            });
            // PREPARING is sent before prepareAsync, so clients hear it before PLAYING or ERROR.
            notifyState(STATE_PREPARING);
            mp.prepareAsync();
        } catch (Exception e) {
            // A source that can't be set ends like an asynchronous error: ERROR, then result
            // false, then release.
            Logger.e(TAG, "play " + request.getSource() + ": " + e);
            notifyState(STATE_ERROR);
            notifyResult(false);
            releasePlayer();
        }
    }

    /** Tells the clients state, then drops the current player. */
    private void release(int state) {
        // With nothing loaded, no state is sent, so repeated stops stay silent.
        if (player == null) {
            return;
        }
        notifyState(state);
        releasePlayer();
    }

    private void releasePlayer() {
        MediaPlayer old = player;
        // The fields are cleared before release, so any later callback from the old player fails
        // the p == player check.
        player = null;
        current = null;
        if (old != null) {
            try {
                old.release();
            } catch (RuntimeException ignored) {
            }
        }
    }

    private void replyProgress(Message msg) {
        // Without replyTo there is nobody to answer.
        if (msg.replyTo == null) {
            return;
        }
        // Whatever can't be read, with no player or in a state where the position is unavailable,
        // leaves arg1 or arg2 at 0.
        Message reply = Message.obtain();
        if (player != null) {
            try {
                reply.arg1 = player.getCurrentPosition();
                reply.arg2 = player.getDuration();
            } catch (IllegalStateException ignored) {
            }
        }
        try {
            msg.replyTo.send(reply);
        } catch (RemoteException e) {
            Logger.e(TAG, "progress: " + e);
        }
    }

    private void notifyState(int state) {
        Bundle bd = new Bundle();
        bd.putInt("status", state);
        for (BusClient client : new ArrayList<BusClient>(clients)) {
            // All clients share one Bundle.
            client.onMessage(101, current, bd);
        }
    }

    private void notifyResult(boolean success) {
        Bundle bd = new Bundle();
        bd.putInt("status", 1);
        bd.putBoolean("result", success);
        for (BusClient client : new ArrayList<BusClient>(clients)) {
            client.onMessage(102, current, bd);
        }
    }
}
