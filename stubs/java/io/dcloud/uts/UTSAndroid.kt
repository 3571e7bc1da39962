/* Stand-in of the uni-app x (UTS) runtime (io.dcloud.uts), which no registry serves: the app and its activities as plug-ins see them. */
package io.dcloud.uts

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows activities through lifecycle callbacks that init registers, holding the latest created
 * or resumed one weakly and clearing it when it is destroyed; every resume also runs each added
 * listener.
 */
object UTSAndroid {
    private var application: Application? = null
    private var current = WeakReference<Activity>(null)
    private val resumeListeners = CopyOnWriteArrayList<() -> Unit>()

    /** The runtime follows the app's activities from its start. */
    @JvmStatic
    fun init(app: Application) {
        if (application === app) return
        application = app
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { current = WeakReference(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                current = WeakReference(activity)
                resumeListeners.forEach { it() }
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (current.get() === activity) current = WeakReference(null)
            }
        })
    }

    @JvmStatic
    fun getUniActivity(): Activity? = current.get()

    @JvmStatic
    fun getAppContext(): Context? = application

    @JvmStatic
    fun onAppActivityResume(listener: () -> Unit) {
        resumeListeners.add(listener)
    }

    @JvmStatic
    fun offAppActivityResume(listener: () -> Unit) {
        resumeListeners.remove(listener)
    }
}
