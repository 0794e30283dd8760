/*
 * Checks the ZeroPush plug-in through the stub Godot, which records emitted signals, with
 * Robolectric standing in for the Android activity, notification manager and permissions. Each
 * test builds a plug-in on a live activity or on bare, a Godot with no activity, calls its
 * methods, and then checks the recorded signals or the state of the notification manager. Tests
 * that expect work posted to the main thread drain the looper before asserting.
 */
package ru.lanredor.push

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_HIGH
import android.app.NotificationManager.IMPORTANCE_LOW
import android.content.Intent
import android.os.Looper
import org.godotengine.godot.Godot
import org.json.JSONException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZeroPushTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val godot = Godot(activity)
    private val plugin = ZeroPush(godot)
    private val manager = activity.getSystemService(NotificationManager::class.java)
    /**
     * A Godot with no activity, for the plug-in's paths that must work without one.
     */
    private val bare = Godot(null)

    @Test
    fun loadsThroughManifest() {
        val loaded = loadPlugin(godot)
        assertEquals("ZeroPush", loaded.pluginName)
        assertEquals(
            mapOf("token" to listOf(String::class.java), "failed" to listOf(String::class.java),
                "permission" to listOf(Boolean::class.javaObjectType)),
            loaded.pluginSignals.associate { it.name to it.paramTypes.toList() })
    }

    @Test
    fun requestTokenSignalsTokenLater() {
        assertTrue(plugin.available())
        plugin.requestToken()
        // The token is posted to the main looper, so nothing is emitted until it runs.
        assertTrue(godot.signals.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        val (name, token) = godot.signals.single()
        assertEquals("token", name)
        assertTrue((token as String).isNotEmpty())
    }

    @Test
    fun withoutActivityFirebaseIsNotAvailable() {
        val detached = ZeroPush(bare)
        assertFalse(detached.available())
        detached.requestToken()
        // Without an activity the failure is signalled at once rather than thrown.
        assertEquals(listOf(listOf("failed", "Firebase не настроен")), bare.signals)
    }

    @Test
    fun refreshedTokenReachesOnlyTheLivePlugin() {
        val service = Robolectric.buildService(ZeroPushService::class.java).create().get()
        val newer = ZeroPush(bare)
        // The field plugin is already superseded by newer, so destroying it leaves newer
        // registered: "a" reaches bare. Once newer is destroyed, "b" reaches no one.
        plugin.onMainDestroy()
        service.onNewToken("a")
        newer.onMainDestroy()
        service.onNewToken("b")
        assertEquals(listOf(listOf("token", "a")), bare.signals)
        assertTrue(godot.signals.isEmpty())
    }

    @Test
    fun permissionAnswerGivesAllowed() {
        assertFalse(plugin.allowed())
        plugin.requestPermission()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(4801, asked.requestCode)
        assertEquals(listOf(POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        // A result under any request code but 4801 is ignored, so no signal yet.
        plugin.onMainRequestPermissionsResult(1, asked.requestedPermissions, intArrayOf(0))
        assertTrue(godot.signals.isEmpty())
        plugin.onMainRequestPermissionsResult(4801, asked.requestedPermissions, intArrayOf(0))
        assertEquals(listOf(listOf("permission", true)), godot.signals)
    }

    @Test
    fun notAllowedWhenSwitchedOffOrWithoutActivity() {
        shadowOf(activity.application).grantPermissions(POST_NOTIFICATIONS)
        // The permission alone is not enough: with notifications switched off, allowed is still
        // false.
        shadowOf(manager).setNotificationsEnabled(false)
        assertFalse(plugin.allowed())
        // Without an activity it answers false at once instead of asking.
        ZeroPush(bare).requestPermission()
        assertEquals(listOf(listOf("permission", false)), bare.signals)
    }

    @Test
    fun setChannelsSetsImportanceSoundAndDeletesOwnMissing() {
        // friend_game_old is left out of the list and gets deleted, while other survives, so only
        // channels the plug-in treats as its own are pruned.
        for (id in listOf("other", "friend_game_old")) manager.createNotificationChannel(NotificationChannel(id, id, IMPORTANCE_LOW))
        plugin.setChannels("""[{"id":"message","name":"M","sound":"levelup"},{"id":"quiet","name":"Q"},
            {"id":"friend_app_x","name":"F","vibrate":true},{"id":"friend_request","name":"R","sound":"nope"}]""")
        fun state(id: String) = manager.getNotificationChannel(id).let { listOf(it.importance, it.sound?.toString(), it.vibrationPattern?.toList()) }
        // A sound naming a raw resource becomes its android.resource URI. The unknown "nope" gives
        // no sound but still high importance. vibrate gives the pattern 0, 250. An entry with
        // neither stays low.
        assertEquals(listOf(IMPORTANCE_HIGH, "android.resource://ru.lanredor.push/${R.raw.levelup}", null), state("message"))
        assertEquals(listOf(IMPORTANCE_LOW, null, null), state("quiet"))
        assertEquals(listOf(IMPORTANCE_HIGH, null, listOf(0L, 250L)), state("friend_app_x"))
        assertEquals(listOf(IMPORTANCE_HIGH, null, null), state("friend_request"))
        assertEquals(setOf("other", "message", "quiet", "friend_app_x", "friend_request"),
            manager.notificationChannels.map { it.id }.toSet())
    }

    @Test
    fun badJsonThrowsAndDeletesNothing() {
        manager.createNotificationChannel(NotificationChannel("quiet", "Q", IMPORTANCE_LOW))
        // The second entry has no name, so parsing fails before anything is deleted.
        assertThrows(JSONException::class.java) { plugin.setChannels("""[{"id":"message","name":"M"},{"id":"x"}]""") }
        assertNotNull(manager.getNotificationChannel("quiet"))
    }

    @Test
    fun takeOpenedGivesTheTappedNotificationOnce() {
        fun opened(vararg extras: Pair<String, String>): ZeroPush {
            val intent = Intent().apply { extras.forEach { (key, value) -> putExtra(key, value) } }
            return ZeroPush(Godot(Robolectric.buildActivity(Activity::class.java, intent).setup().get()))
        }
        val tapped = opened("event" to "invite", "name" to "x")
        // Gives event and name joined by a tab, and only once; a missing event leaves it empty,
        // and a missing name gives "".
        assertEquals("invite\tx", tapped.takeOpened())
        assertEquals("", tapped.takeOpened())
        assertEquals("\tx", opened("name" to "x").takeOpened())
        assertEquals("", opened("event" to "invite").takeOpened())
    }

    @Test
    fun moveToBackKeepsTheTask() {
        plugin.moveToBack()
        // The move is posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun clearCancelsShownNotifications() {
        for (id in 1..2) manager.notify(id, Notification.Builder(activity, "message").build())
        plugin.clear()
        // Every shown notification is cancelled, whatever its id.
        assertEquals(0, manager.activeNotifications.size)
    }
}
