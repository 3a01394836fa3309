/*
 * Reports whether a channel is enabled and returns the channel name for a context.
 */
package com.cyvorio.rc.commons.service;

import android.content.Context;

import com.solsabex.framework.service.Stoppable;

public interface ChannelProvider extends Stoppable {
    public boolean isChannelEnabled();
    public String getChannel(Context context);
}
