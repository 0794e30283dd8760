/*
 * Passes each refreshed FCM token from the messaging service to the current plugin instance, which
 * emits it as the token signal.
 */
package ru.lanredor.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/** Принимает обновление FCM-токена. */
class ZeroPushService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        // With no live plugin instance the token is dropped here; requestToken can still fetch the
        // current token later.
        ZeroPush.instance?.newToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // Входящие сообщения здесь не обрабатываются.
    }
}
