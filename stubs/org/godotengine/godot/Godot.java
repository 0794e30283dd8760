// Stand-in for the Godot engine's Godot object, which can't run here: it holds the game's
// activity and keeps each signal that a plug-in emits for the host to read.
package org.godotengine.godot;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Godot {
    private final Activity activity;

    /** Emitted signals in order, each as its name followed by its arguments. */
    public final List<List<Object>> signals = new ArrayList<>();

    public Godot(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
