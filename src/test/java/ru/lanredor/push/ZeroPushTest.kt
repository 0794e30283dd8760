package ru.lanredor.push

import android.app.Activity
import org.godotengine.godot.Godot
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ZeroPushTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val godot = Godot(activity)

    @Test
    fun loadsThroughManifest() {
        val plugin = loadPlugin(godot)
        assertEquals("ZeroPush", plugin.pluginName)
        assertEquals(
            mapOf("token" to listOf(String::class.java), "failed" to listOf(String::class.java),
                "permission" to listOf(Boolean::class.javaObjectType)),
            plugin.pluginSignals.associate { it.name to it.paramTypes.toList() })
    }
}
