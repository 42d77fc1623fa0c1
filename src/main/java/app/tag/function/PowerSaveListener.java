/*
 * Callback for power-save mode changes; DispatchManager gives one to its store and passes each
 * change to setState.
 */
package app.tag.function;

public interface PowerSaveListener {
    void onPowerSaveModeChanged(boolean powerSaveMode);
}
