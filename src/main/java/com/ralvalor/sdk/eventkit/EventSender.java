/*
 * Sink that delivers a batch of events; HttpEventSender implements it over HTTP.
 */
package com.ralvalor.sdk.eventkit;

import java.util.List;

interface EventSender {
    void send(List<Event> events);
}
