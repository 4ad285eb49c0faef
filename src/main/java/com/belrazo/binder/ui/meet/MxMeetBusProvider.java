package com.belrazo.binder.ui.meet;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one event bus of the meet screens and the chat manager.
 */
public class MxMeetBusProvider {
    private static Logger logger = LoggerFactory.getLogger(MxMeetBusProvider.class);
    /**
     * ThreadEnforcer.ANY allows register and post from any thread. Otto runs subscribers on the
     * posting thread, so UI subscribers run on whatever thread posts.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    private MxMeetBusProvider() {
    }

    public static void register(Object object) {
        // otto refuses an object registered twice; that is only logged here.
        try {
            BUS.register(object);
        } catch (IllegalArgumentException e) {
            logger.warn("register: {}", e.getMessage());
        }
    }

    public static void unregister(Object object) {
        try {
            // Otto throws when unregistering an object that is not registered; that is only
            // logged.
            BUS.unregister(object);
        } catch (IllegalArgumentException e) {
            logger.warn("unregister: {}", e.getMessage());
        }
    }

    public static void post(Object event) {
        // Dispatch is synchronous: subscribers run before post returns.
        BUS.post(event);
    }

    /**
     * An event about the current user's own meet, e.g. 257 when the meet ended.
     */
    public static class MeetSelfEvent {
        private final int id;

        public MeetSelfEvent(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
