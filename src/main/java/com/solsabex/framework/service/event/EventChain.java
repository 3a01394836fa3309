package com.solsabex.framework.service.event;

public class EventChain {
}
