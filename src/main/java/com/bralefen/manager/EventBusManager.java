package com.bralefen.manager;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the app's event bus. Callers reach it under many names (getEventBus, getBus, getDefaultBus,
 * getSystemBus ...); every name returns the same bus, so an event posted under one name reaches the
 * subscribers registered under any other.
 */
public class EventBusManager {
    private static final EventBusManager INSTANCE = new EventBusManager();

    private final EventBus bus = EventBus.getDefault();

    private EventBusManager() {
    }

    public static EventBusManager getInstance() {
        return INSTANCE;
    }

    public EventBus getEventBus() {
        return bus;
    }

    public EventBus getBus() {
        return bus;
    }

    public EventBus getDefaultBus() {
        return bus;
    }

    public EventBus getMainBus() {
        return bus;
    }

    public EventBus getUserBus() {
        return bus;
    }

    public EventBus getGlobalBus() {
        return bus;
    }

    public EventBus getSystemBus() {
        return bus;
    }

    public EventBus getSubscribeBus() {
        return bus;
    }

    public EventBus getSecondaryBus() {
        return bus;
    }

    public EventBus getPushBus() {
        return bus;
    }

    public EventBus getPrimaryBus() {
        return bus;
    }

    public EventBus getPostBus() {
        return bus;
    }

    public EventBus getChatBus() {
        return bus;
    }

    public EventBus getMessageBus() {
        return bus;
    }

    public EventBus getLocalBus() {
        return bus;
    }

    public EventBus getLiveBus() {
        return bus;
    }

    public EventBus getAppBus() {
        return bus;
    }

    public EventBus getWatchBus() {
        return bus;
    }

    public EventBus getUserEventBus() {
        return bus;
    }

    public EventBus getTouristBus() {
        return bus;
    }

    public EventBus getAccountBus() {
        return bus;
    }

    /** Registers the subscriber once; a second call for the same subscriber does nothing. */
    public void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }
}
