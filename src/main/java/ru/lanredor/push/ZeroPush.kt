package ru.lanredor.push

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.SignalInfo
import org.godotengine.godot.plugin.UsedByGodot
import org.json.JSONArray

/**
 * Плагин push-уведомлений: FCM-токен и открытие приложения по тапу по уведомлению.
 */
class ZeroPush(godot: Godot) : GodotPlugin(godot) {

    companion object {
        const val PERMISSION_REQUEST = 4801

        // Доступен из сервиса в момент onNewToken.
        var instance: ZeroPush? = null

        // Каналы с нашими id (quiet/message/friend_*). Мёртвые каналы мы удаляем при setChannels.
        private val OWN = Regex("^(quiet|message|friend_game|friend_request|friend_app)(_.*)?$")
    }

    private val tokenSignal = SignalInfo("token", String::class.java)
    private val failedSignal = SignalInfo("failed", String::class.java)
    private val permissionSignal = SignalInfo("permission", Boolean::class.javaObjectType)

    init {
        // The last constructed plugin receives service callbacks.
        instance = this
    }

    override fun getPluginName() = "ZeroPush"

    override fun getPluginSignals() = setOf(tokenSignal, failedSignal, permissionSignal)

    /** Проинициализирован ли в приложении Firebase. */
    @UsedByGodot
    fun available(): Boolean =
        appContext()?.let { FirebaseApp.getApps(it).isNotEmpty() } ?: false

    /** Можно ли показывать уведомления: POST_NOTIFICATIONS и не выключены в настройках приложения. */
    @UsedByGodot
    fun allowed(): Boolean {
        val ctx = appContext() ?: return false
        // Below API 33 there is no runtime permission; only the app-level switch counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ctx.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) return false
        return ctx.getSystemService(NotificationManager::class.java).areNotificationsEnabled()
    }

    /** Системный запрос разрешения (шторка выпадет асинхронно). Результат — сигналом permission. */
    @UsedByGodot
    fun requestPermission() {
        val activity = activity
        // Without an activity or below API 33, the current state is emitted at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity != null) {
            activity.requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), PERMISSION_REQUEST)
        } else {
            // Без системного запроса сразу сообщаем текущее состояние.
            emitSignal(permissionSignal, allowed())
        }
    }

    override fun onMainRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST) emitSignal(permissionSignal, allowed())
    }

    /** FCM-токен. Сигнал token; если выдать нельзя — failed. */
    @UsedByGodot
    fun requestToken() {
        if (!available()) {
            emitSignal(failedSignal, "Firebase не настроен")
            return
        }
        // The callback runs later; the answer arrives only as a signal.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful && task.result != null) {
                emitSignal(tokenSignal, task.result)
            } else {
                emitSignal(failedSignal, task.exception?.message ?: "нет токена")
            }
        }
    }

    /**
     * Заводим и обновляем каналы по JSON: список с id, name, sound и vibrate.
     * Каналы с нашими id, которых нет в списке, удаляем.
     */
    @UsedByGodot
    fun setChannels(json: String) {
        val ctx = appContext() ?: return
        val manager = ctx.getSystemService(NotificationManager::class.java)
        // Malformed JSON, or a missing id or name, throws. Channels before the bad entry are
        // already created, and no deletion runs.
        val list = JSONArray(json)
        val valid = mutableSetOf<String>()

        for (i in 0 until list.length()) {
            val ch = list.getJSONObject(i)
            val id = ch.getString("id")
            valid.add(id)

            val sound = ch.optString("sound", "")
            val vibrate = ch.optBoolean("vibrate", false)
            // Без звука и без вибрации — низкий приоритет.
            val importance = if (sound.isEmpty() && !vibrate)
                NotificationManager.IMPORTANCE_LOW
            else
                NotificationManager.IMPORTANCE_HIGH

            // If a channel with this id already exists, Android updates only its name; importance,
            // sound and vibration stay as first created.
            val channel = NotificationChannel(id, ch.getString("name"), importance)
            channel.enableVibration(vibrate)
            // No delay, then 250 ms of vibration.
            if (vibrate) channel.vibrationPattern = longArrayOf(0, 250)

            // Звук — имя ресурса без расширения в res/raw. Пусто или не найден → без звука.
            val resId = if (sound.isEmpty()) 0 else ctx.resources.getIdentifier(sound, "raw", ctx.packageName)
            if (resId != 0) {
                channel.setSound(
                    Uri.parse("android.resource://${ctx.packageName}/$resId"),
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            } else {
                // Explicit null turns off the default notification sound.
                channel.setSound(null, null)
            }
            manager.createNotificationChannel(channel)
        }

        // Удаляем только свои каналы, которых нет в списке; чужие не трогаем.
        for (old in manager.notificationChannels) {
            // Only ids matching OWN are deleted. Channels of other code and ids still listed
            // survive, even those not created in this call.
            if (old.id.matches(OWN) && old.id !in valid) manager.deleteNotificationChannel(old.id)
        }
    }

    /** Открыто ли приложение по уведомлению: возвращает "event\tname", иначе "". */
    @UsedByGodot
    fun takeOpened(): String {
        val intent = activity?.intent ?: return ""
        val name = intent.getStringExtra("name") ?: return ""
        val event = intent.getStringExtra("event") ?: ""
        // Вынимаем, чтобы одно открытие не обработать дважды.
        intent.removeExtra("name")
        intent.removeExtra("event")
        // E.g. event "invite", name "x" gives "invite\tx". A missing event gives "\tx".
        return "$event\t$name"
    }

    /** Сворачиваем приложение, не закрывая его. */
    @UsedByGodot
    fun moveToBack() {
        // The activity is read again on the UI thread and may be gone by then.
        activity?.runOnUiThread { activity?.moveTaskToBack(true) }
    }

    /** Снять все уведомления. */
    @UsedByGodot
    fun clear() {
        appContext()?.getSystemService(NotificationManager::class.java)?.cancelAll()
    }

    private fun appContext(): Context? = activity?.applicationContext

    // ---- вызывается из сервиса ----

    internal fun newToken(token: String) {
        emitSignal(tokenSignal, token)
    }

    override fun onMainDestroy() {
        // Clear only our own registration, so a newer plugin's instance is not dropped.
        if (instance === this) instance = null
    }
}
