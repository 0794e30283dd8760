// Stand-in for Firebase Messaging's incoming message.
package com.google.firebase.messaging;

/**
 * Empty here; the real message carries data and a notification.
 */
public class RemoteMessage {
}
