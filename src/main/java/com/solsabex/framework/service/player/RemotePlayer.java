/*
 * Player client that turns each control call into an Android Message with a numeric command code
 * and sends it through the Messenger taken from the service bus in onBind. Before onBind and after
 * onUnbind the messenger is null, so each command is built but not sent. Events flow the other way
 * through onMessage, which decodes ids 101 and 102 and forwards them to the shared
 * PlayerListeners, while progress replies arrive on a separate reply Messenger made for each
 * request.
 */
package com.solsabex.framework.service.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.service.bus.BusClient;
import com.solsabex.framework.service.bus.ServiceBus;

/**
 * 播放器客户端，通过服务总线向播放服务发送消息
 *
 */
public class RemotePlayer implements PlayerService, BusClient {

    private Messenger messenger;
    private PlayerListeners listeners = new PlayerListeners();

    public RemotePlayer(Context ctx) {

    }

    @Override
    public void play(AudioRequest request) throws RemoteException {
        Message msg = new Message();
        msg.what = 0;
        Bundle b = new Bundle();
        b.putSerializable("song", request);

        msg.setData(b);

        if (null != messenger) {
            messenger.send(msg);
        }
    }

    @Override
    public void pause() throws RemoteException {
        Message msg = new Message();
        msg.what = 1;

        if (null != messenger) {
            messenger.send(msg);
        }
    }

    @Override
    public void play() throws RemoteException {
        Message msg = new Message();
        msg.what = 2;

        if (null != messenger) {
            messenger.send(msg);
        }
    }

    @Override
    public void seekTo(long msec) throws RemoteException {
        Message msg = new Message();
        msg.what = 3;
        // arg1 is an int, so only offsets up to Integer.MAX_VALUE milliseconds, about 24.8 days,
        // fit unchanged.
        msg.arg1 = (int) msec;

        if (null != messenger) {
            messenger.send(msg);
        }
    }

    @Override
    public void stopPlayback() throws RemoteException {
        requestProgress(false);
    }

    @Override
    public void requestProgress(boolean block) throws RemoteException {
        Message msg = new Message();
        msg.what = 4;

        Bundle b = new Bundle();
        // The flag travels under the key immediately for the receiving side to read.
        b.putBoolean("immediately", block);
        msg.setData(b);

        // A fresh reply Messenger is made for each request; its no-argument Handler binds to the
        // calling thread's Looper, so the caller's thread must have one, and replies are handled
        // on that thread.
        msg.replyTo = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // The reply carries current in arg1 and total in arg2, both ints widened to long;
                // for example arg1 30000 and arg2 180000 become notifyProgress(30000, 180000).
                long current = msg.arg1;
                long total = msg.arg2;

                getListeners().notifyProgress(current, total);
            }
        });

        if (null != messenger) {
            messenger.send(msg);
        }
    }

    @Override
    public void next() throws RemoteException {
        Message msg = new Message();
        msg.what = 5;

        if (null != messenger) {
            messenger.send(msg);
        }
    }

    @Override
    public PlayerListeners getListeners() {
        return listeners;
    }

    @Override
    public void onMessage(int msgId, AudioRequest request, Bundle bd) {
        switch (msgId) {
            // state changed
            case 101: {
                // A missing status key reads as 0; bd must be non-null here and in case 102.
                int status = bd.getInt("status", 0);
                getListeners().notifyStateChanged(request, status);
                break;
            }

            // playback result: status 0 carries a position, otherwise a result flag
            case 102: {

                // status defaults to 1, so a bundle without it counts as a result rather than a
                // position; status 0 with position 5000 instead calls notifyPosition(5000).
                int type = bd.getInt("status", 1);
                if (type == 0) {
                    long position = bd.getLong("position");
                    getListeners().notifyPosition(position);
                } else {
                    // A missing result key reads as false, which reports failure to the listeners.
                    boolean success = bd.getBoolean("result");
                    getListeners().notifyResult(success);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onBind(ServiceBus bus) {
        // bus must be non-null; the messenger it returns replaces any earlier one.
        messenger = bus.getMessenger();
    }

    @Override
    public void onUnbind() {
        messenger = null;
    }

    @Override
    public void stop() {
        // do nothing now.
    }
}
