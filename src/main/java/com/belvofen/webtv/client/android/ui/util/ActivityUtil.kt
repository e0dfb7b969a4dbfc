package com.belvofen.webtv.client.android.ui.util

import android.app.Activity
import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.belvofen.webtv.client.android.ui.leanback.activities.MainMenuActivity
import java.io.Serializable
import java.util.UUID
import kotlin.reflect.KClass

/**
 * Activity Util
 * Easily start new Activities and manage all that instances in app.
 */
object ActivityUtil : Application.ActivityLifecycleCallbacks {

    // app activities instances
    private val activities = ArrayList<Activity>()

    // on created call back map, for firing onCreated called back. A call-back per intent.
    private val onCreatedCallBacks = HashMap<String, (Activity) -> Unit>()

    /**
     * Keyed by the same per-builder UUID as onCreatedCallBacks, so one launch can register both
     * callbacks under a single extra.
     */
    private val onResultCallBacks = HashMap<String, (Int, Intent) -> Unit>()

    /**
     * One extra name is shared by both callback kinds; the value is the builder's UUID.
     */
    private val EXTRA_KEY = "${javaClass.name}.code"

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    override fun onActivityStopped(activity: Activity?) {}

    override fun onActivityPaused(activity: Activity?) {}

    override fun onActivityResumed(activity: Activity?) {}

    override fun onActivityStarted(activity: Activity?) {}

    //提前调用获取结果的方法，达到ActivityForResult无Activity也可以获取返回值的效果
    override fun onActivityDestroyed(activity: Activity?) {
        if (activity == null) return
        this.activities.remove(activity)
        val code = activity.intent.getStringExtra(this.EXTRA_KEY)
        if (code != null) {
            // Removing before invoking makes the result callback fire once, on the first destroy
            // of the launched activity, including a destroy caused by recreation.
            this.onResultCallBacks.remove(code)
                ?.let { callBack ->
                    // read the result fields set by setResult() through reflection
                    val resultCode = Activity::class.java.getDeclaredField("mResultCode")
                    // Results are read from the private fields that setResult() fills, because no
                    // onActivityResult is delivered here; this relies on those internal field
                    // names existing.
                    val resultData = Activity::class.java.getDeclaredField("mResultData")
                    for (field in listOf(resultCode, resultData)) {
                        field.isAccessible = true
                    }
                    val code = resultCode.getInt(activity)
                    // When the activity never set result data, the callback gets an empty Intent
                    // rather than null.
                    val data = resultData.get(activity) as Intent?
                    callBack.invoke(code, data ?: Intent())
                }
        }
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        if (activity == null) return
        this.activities.add(activity)
        // activity created, resolve on created call back.
        activity.intent.getStringExtra(this.EXTRA_KEY)
            ?.let { onCreatedCallBacks.remove(it) }
            ?.invoke(activity)
    }

    /**
     * 确认Activity存在再finish
     */
    fun finish(vararg excluded: Activity) {
        for (activity in activities) {
            // Excluded activities are matched by equality against the tracked instances.
            if (!excluded.contains(activity)) {
                activity.runOnUiThread { activity.finish() }
            }
        }
    }

    /**
     * 类型同上
     */
    fun finish(vararg excluded: Class<out Activity>) {
        for (activity in activities) {
            // Matches the exact runtime class only; subclasses of an excluded class are still
            // finished.
            if (!excluded.contains(activity.javaClass)) {
                activity.runOnUiThread { activity.finish() }
            }
        }
    }

    /**
     * 确认Activity存在再finish
     */
    fun finishAll() {
        for (activity in activities) {
            activity.runOnUiThread { activity.finish() }
        }
    }

    /**
     * 重启应用
     */
    fun restart(context: Context) {
        val mStartActivity = Intent(context, MainMenuActivity::class.java)
        val mPendingIntentId = 123456
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so only
        // the latest restart is scheduled.
        val mPendingIntent =
            PendingIntent.getActivity(
                context,
                mPendingIntentId,
                mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
        val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm fires 100 ms later, after this process has been killed, and relaunches
        // MainMenuActivity in a new process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent)
        //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        android.os.Process.killProcess(android.os.Process.myPid())

        // Reached only if killProcess did not end the process at once.
        System.exit(0)
    }

    /**
     * Create an intent builder to start an Activity.
     * @param context the context to start the Activity.
     * @param activityClass the class of the Activity to start.
     * @return an Intent Builder.
     */
    fun <T : Activity> on(context: Context, activityClass: KClass<T>): ActivityIntentBuilder<T> =
        object : ActivityIntentBuilder<T> {
            // intent to start.
            private val intent = Intent(context, activityClass.java)

            // a unique key for on created call-backs.
            private val key = UUID.randomUUID()
                .toString()

            // extras
            private var options: Bundle? = null

            override fun setFlags(vararg flags: Int): ActivityIntentBuilder<T> {
                // Each flag is OR-ed into the existing flags; none are cleared.
                flags.forEach { this.intent.addFlags(it) }
                return this
            }

            override fun putArgs(key: String, value: Parcelable?): ActivityIntentBuilder<T> {
                this.intent.putExtra(key, value)
                return this
            }

            override fun putArgs(key: String, value: Serializable?): ActivityIntentBuilder<T> {
                this.intent.putExtra(key, value)
                return this
            }

            override fun setOptions(options: Bundle?): ActivityIntentBuilder<T> {
                this.options = options
                return this
            }

            override fun onCreated(callBack: T.() -> Unit): ActivityIntentBuilder<T> {
                // The launched activity is created from an intent naming activityClass, which is
                // why the callback is stored as taking any Activity.
                @Suppress("UNCHECKED_CAST") // call-BACK safe un-checked cast.
                this@ActivityUtil.onCreatedCallBacks[this.key] = callBack as Activity.() -> Unit
                this.intent.putExtra(EXTRA_KEY, key)
                return this
            }

            override fun onResult(callBack: (resultCode: Int, data: Intent) -> Unit): ActivityIntentBuilder<T> {
                this@ActivityUtil.onResultCallBacks[this.key] = callBack
                this.intent.putExtra(EXTRA_KEY, key)
                return this
            }


            override fun start() {
                // A null options bundle falls back to the plain startActivity overload.
                this.options
                    ?.let { context.startActivity(this.intent, it) }
                    ?: context.startActivity(this.intent)
            }
        }

    /**
     * Create an intent builder to start an Activity via an intent.
     * @param context the context to start the Activity.
     * @param intent the intent to be used.
     * @return an Intent Builder.
     */
    fun on(context: Context, intent: Intent) = object : ActivityIntentBuilder<Activity> {
        // intent to start.
        private val intent = Intent(intent)

        // extras
        private var options: Bundle? = null

        // a unique key for on created call-backs.
        private val key = UUID.randomUUID()
            .toString()

        override fun setFlags(vararg flags: Int): ActivityIntentBuilder<Activity> {
            flags.forEach { this.intent.addFlags(it) }
            return this
        }

        override fun putArgs(key: String, value: Parcelable?): ActivityIntentBuilder<Activity> {
            this.intent.putExtra(key, value)
            return this
        }

        override fun putArgs(key: String, value: Serializable?): ActivityIntentBuilder<Activity> {
            this.intent.putExtra(key, value)
            return this
        }

        override fun setOptions(options: Bundle?): ActivityIntentBuilder<Activity> {
            this.options = options
            return this
        }

        override fun onCreated(callBack: Activity.() -> Unit): ActivityIntentBuilder<Activity> {
            this@ActivityUtil.onCreatedCallBacks[this.key] = callBack
            this.intent.putExtra(EXTRA_KEY, key)
            return this
        }

        override fun onResult(callBack: (resultCode: Int, data: Intent) -> Unit): ActivityIntentBuilder<Activity> {
            this@ActivityUtil.onResultCallBacks[this.key] = callBack
            this.intent.putExtra(EXTRA_KEY, key)
            return this
        }

        override fun start() {
            this.options
                ?.let { context.startActivity(this.intent, it) }
                ?: context.startActivity(this.intent)
        }
    }

    /**
     * A helper interface for starting and Activity using a builder mechanism.
     */
    interface ActivityIntentBuilder<T : Activity> {

        /**
         * Add flags to the intent to be used.
         * @param flags the flags to add.
         * @return the builder.
         */
        fun setFlags(vararg flags: Int): ActivityIntentBuilder<T>

        /**
         * Add extra.
         * @param key the extra key
         * @param value the extra value
         * @return the builder.
         */
        fun putArgs(key: String, value: Parcelable?): ActivityIntentBuilder<T>

        /**
         * Add extra.
         * @param key the extra key
         * @param value the extra value
         * @return the builder.
         */
        fun putArgs(key: String, value: Serializable?): ActivityIntentBuilder<T>

        /**
         * Set the start activity options.
         * @param options the activity options
         * @return the builder.
         */
        fun setOptions(options: Bundle?): ActivityIntentBuilder<T>

        /**
         * register call-back to be called if needed when the Activity will be created.
         * @param callBack the call-back to resolve.
         * @return the builder.
         */
        fun onCreated(callBack: T.() -> Unit): ActivityIntentBuilder<T>

        /**
         * Registers a callback given the result code and data, called when the started Activity is
         * destroyed; data is an empty Intent when none was set.
         */
        fun onResult(callBack: (resultCode: Int, data: Intent) -> Unit): ActivityIntentBuilder<T>

        /**
         * Start the Activity
         */
        fun start()
    }

    /**
     * Activities created before this call are never tracked, and calling it twice registers the
     * callbacks twice, so each activity would be added twice.
     */
    fun init(app: Application) {
        app.registerActivityLifecycleCallbacks(ActivityUtil)
    }
}
