package app.installedapps;

/**
 * Single-method callback taking one InstalledAppModel, so it can be written as a lambda. It has no
 * separate error callback.
 */
public interface ScanListener {
    void onResult(InstalledAppModel result);
}
