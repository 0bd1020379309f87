/*
 * Stand-in for the Kochava tracker (served only as an AAR), not part of the product: no Kochava
 * server is reached; events sent after configure() with an app GUID are recorded.
 */
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {
    public static Configuration configuration;
    public static final List<Event> sent = new ArrayList<>();

    private Tracker() {
    }

    public static void configure(Configuration config) {
        configuration = config;
    }

    public static void sendEvent(Event event) {
        if (configuration != null && configuration.appGuid != null) {
            // The event is only kept in this in-memory list and nothing is sent, whereas the
            // Kochava tracker reports events to its server.
            sent.add(event);
        }
    }

    public static class Configuration {
        public final Context context;
        public String appGuid;
        public int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String guid) {
            appGuid = guid;
            return this;
        }

        public Configuration setLogLevel(int level) {
            logLevel = level;
            return this;
        }
    }

    public static class Event {
        public final int type;
        public final String name;
        public double price;
        public String currency;

        public Event(int type) {
            this.type = type;
            this.name = null;
        }

        public Event(String name) {
            this.type = 0;
            this.name = name;
        }

        public Event setPrice(double price) {
            this.price = price;
            return this;
        }

        public Event setCurrency(String currency) {
            this.currency = currency;
            return this;
        }
    }
}
