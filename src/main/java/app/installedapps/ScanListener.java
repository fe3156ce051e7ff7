package app.installedapps;

/**
 * Single-method callback taking one ScanResult, so it can be written as a lambda. It has no
 * separate error callback.
 */
public interface ScanListener {
    void onResult(ScanResult result);
}
