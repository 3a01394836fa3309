/*
 * Player control interface that is also a BusClient and Stoppable: play, pause, seek, progress
 * queries, stop and next are commands that may throw RemoteException, and getListeners exposes the
 * registry where callers subscribe to player events.
 */
package com.solsabex.framework.service.player;

import android.os.RemoteException;

import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.service.Stoppable;
import com.solsabex.framework.service.bus.BusClient;

/**
 * Player Service.
 *
 */
public interface PlayerService extends Stoppable, BusClient {

    void play(AudioRequest request) throws RemoteException;

    void play() throws RemoteException;

    void seekTo(long msec) throws RemoteException;

    void requestProgress(boolean block) throws RemoteException;

    void pause() throws RemoteException;

    void stopPlayback() throws RemoteException;

    void next() throws RemoteException;

    PlayerListeners getListeners();
}
