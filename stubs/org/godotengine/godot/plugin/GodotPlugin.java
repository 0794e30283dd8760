// Stand-in for the Godot engine's plug-in base class: the engine builds a plug-in with its Godot
// and calls the hooks below.
package org.godotengine.godot.plugin;

import android.app.Activity;

import org.godotengine.godot.Godot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class GodotPlugin {
    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    public Activity getActivity() {
        return godot.getActivity();
    }

    public abstract String getPluginName();

    public Set<SignalInfo> getPluginSignals() {
        return Collections.emptySet();
    }

    /**
     * Records blindly; the real base class rejects unregistered signals and arguments of the wrong
     * count or type.
     */
    protected void emitSignal(SignalInfo signal, Object... args) {
        List<Object> emitted = new ArrayList<>();
        emitted.add(signal.getName());
        emitted.addAll(Arrays.asList(args));
        godot.signals.add(emitted);
    }

    public void onMainRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onMainDestroy() {
    }
}
