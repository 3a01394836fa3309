package com.solsabex.framework.provider;

import com.solsabex.framework.network.NetworkProvider;

/**
 * The network state under an older name: the same as NetworkProvider.
 */
public class StateProvider extends NetworkProvider {
}
