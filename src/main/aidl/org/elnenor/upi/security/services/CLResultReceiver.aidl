package org.elnenor.upi.security.services;

// Carries the app's ResultReceiver to the service (CLResultReceiver.java).
parcelable CLResultReceiver;
