package com.elvovia.ad.internal;

/* Base of the ad controllers that AdView and AttachState hold. */
public abstract class AdControllerBase {
}
