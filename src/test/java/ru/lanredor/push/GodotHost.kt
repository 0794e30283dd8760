/*
 * Runs the plug-in from a text script so its behaviour can be watched without the engine.
 * loadPlugin finds the plug-in class in the manifest meta-data and builds it with a stub Godot.
 * run then reads each non-blank line of the file named by the script system property. A line is
 * either a host action (answering the permission prompt, a new token, posting or listing
 * notifications, destroying) or a call to a UsedByGodot method. After every line the main looper
 * is drained and the new signals are printed and cleared, so the output follows the script step by
 * step.
 */
package ru.lanredor.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.UsedByGodot
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.InvocationTargetException

/** Builds the plug-in as the engine does: its class is named in the manifest's meta-data. */
fun loadPlugin(godot: Godot): GodotPlugin {
    val app = godot.activity.applicationContext
    val meta = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
    // single() throws unless exactly one key has the v2 plug-in prefix; that key's value is the
    // class name.
    val key = meta.keySet().single { it.startsWith("org.godotengine.plugin.v2.") }
    // The class needs a public constructor taking only a Godot.
    return Class.forName(meta.getString(key)).getConstructor(Godot::class.java).newInstance(godot) as GodotPlugin
}

/** Plays the engine's part: runs a script of plug-in calls, one a line, and prints what comes back. */
@RunWith(RobolectricTestRunner::class)
class GodotHost {
    @Test
    fun run() {
        val intent = Intent(Intent.ACTION_MAIN)
        // The name and event system properties become launch extras, so a script can start as if
        // from a tapped notification.
        for (extra in listOf("name", "event")) System.getProperty(extra)?.let { intent.putExtra(extra, it) }
        val controller = Robolectric.buildActivity(Activity::class.java, intent).setup()
        val activity = controller.get()
        val godot = Godot(activity)
        val plugin = loadPlugin(godot)
        println("plugin ${plugin.pluginName}: " + plugin.pluginSignals.joinToString { s -> s.name + s.paramTypes.map { it.simpleName } })
        // Only annotated methods are reachable; any other name ends in NoSuchMethodException
        // below.
        val methods = plugin.javaClass.methods.filter { it.isAnnotationPresent(UsedByGodot::class.java) }
        val manager = activity.getSystemService(NotificationManager::class.java)

        for (line in File(System.getProperty("script")).readLines().filter { it.isNotBlank() }) {
            println("> $line")
            val name = line.substringBefore(' ')
            // With no space the argument is "", so "available" gives name available and arg "".
            val arg = line.substringAfter(' ', "")
            when (name) {
                "grant", "deny" -> {
                    // Needs an earlier permission request by the plug-in.
                    val asked = shadowOf(activity).lastRequestedPermission
                    if (name == "grant") shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
                    // Results are read back from the permission state, so deny reports the
                    // permissions as denied.
                    val results = asked.requestedPermissions.map { activity.checkSelfPermission(it) }.toIntArray()
                    plugin.onMainRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results)
                }
                "newToken" -> Robolectric.buildService(ZeroPushService::class.java).create().get().onNewToken(arg)
                "notify" -> manager.notify(1, Notification.Builder(activity, "message")
                    .setSmallIcon(android.R.drawable.stat_notify_chat).build())
                "destroy" -> controller.destroy().also { plugin.onMainDestroy() }
                "show" -> {
                    for (c in manager.notificationChannels) println("channel ${c.id} \"${c.name}\" importance " +
                        "${c.importance} sound ${c.sound} vibration ${c.vibrationPattern?.toList()}")
                    println("shown ${manager.activeNotifications.size}, moved to back ${shadowOf(activity).isTaskMovedToBack}")
                }
                else -> try {
                    val method = methods.find { it.name == name } ?: throw NoSuchMethodException(name)
                    // A method takes nothing or the one string; any other parameter type fails and
                    // is printed as a throw.
                    val result = if (method.parameterCount == 0) method.invoke(plugin) else method.invoke(plugin, arg)
                    if (method.returnType != Void.TYPE) println("returns \"$result\"")
                } catch (e: Exception) {
                    // Unwraps the reflection wrapper so the plug-in's own exception is printed.
                    println("throws ${(e as? InvocationTargetException)?.cause ?: e}")
                }
            }
            // Runs posted work, such as token delivery, before signals are read.
            shadowOf(Looper.getMainLooper()).idle()
            // Clearing keeps each signal printed once, under the line that caused it.
            godot.signals.onEach { println("signal " + it.joinToString(" ")) }.clear()
        }
    }
}
