package com.elvovia.ad.internal;

/* Attach flags shared by the controller and its view; listener is the controller. */
public final class AttachState {
    public boolean attached;
    /**
     * Set true only once the controller has registered as the view's attach listener.
     */
    public boolean ready;
    public AdControllerBase listener;
}
