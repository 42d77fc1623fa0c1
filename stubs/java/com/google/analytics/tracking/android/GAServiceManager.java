// Stand-in for Google Analytics v3's GAServiceManager: the local dispatch period becomes the
// interval of the hit pipeline's DispatchManager (app.tag.function).
package com.google.analytics.tracking.android;

import app.tag.function.DispatchManager;

public class GAServiceManager {
    public static GAServiceManager instance;

    public static synchronized GAServiceManager getInstance() {
        if (instance == null) {
            instance = new GAServiceManager();
        }

        return instance;
    }

    /**
     * Zero or less turns periodic dispatch off. A dispatch already scheduled keeps its time; the
     * ones after it follow the new period.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        DispatchManager.getInstance().dispatchIntervalSeconds = dispatchPeriodInSeconds;
    }
}
