/*
 * Guards each popup type with a single shared ticket: acquire before showing, release when the
 * popup finishes.
 */
package com.weldano.tad.sdk;

import java.util.EnumSet;

/**
 * Lets one popup of a type be open at a time: a popup holds its type's ticket until it finishes.
 */
public final class TicketCounter {

    private static final TicketCounter instance = new TicketCounter();
    private final EnumSet<PopupType> held = EnumSet.noneOf(PopupType.class);

    public static TicketCounter getInstance() {
        return instance;
    }

    /** @return false while another popup of the type holds the ticket */
    public synchronized boolean acquire(PopupType type) {
        // EnumSet.add returns false when the type is already present, which is the busy answer;
        // releasing a free type does nothing.
        return held.add(type);
    }

    public synchronized void release(PopupType type) {
        held.remove(type);
    }
}
