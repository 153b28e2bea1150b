/*
 * Hosts one SDK page per launch. start puts the fragment class name and a Bundle of string
 * arguments into the intent. onCreate creates that class by reflection, attaches the arguments and
 * adds the fragment to a FrameLayout container. The fragment class needs a no-argument constructor
 * that newInstance can call.
 */
package com.kwai.network.framework.adCommon.activity

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

/** The SDK's activity: hosts the fragment named in its intent. */
class AllianceEmptyShellActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is added to this id, and after a restart the restored fragment finds its
        // container by the same id.
        setContentView(FrameLayout(this).apply { id = CONTAINER_ID })
        // After a restart the fragment manager restores the fragment itself.
        if (savedInstanceState != null) return
        // The class extra is required: without it !! throws, and a class that is not a Fragment
        // fails the cast.
        val fragment = Class.forName(intent.getStringExtra(KEY_FRAGMENT)!!).getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = intent.getBundleExtra(KEY_ARGUMENTS)
        fragmentManager.beginTransaction().add(CONTAINER_ID, fragment).commit()
    }

    companion object {
        private const val KEY_FRAGMENT = "key_fragment_class"
        private const val KEY_ARGUMENTS = "key_fragment_arguments"
        private const val CONTAINER_ID = 0x0ad00001

        fun start(activity: Activity, fragmentClass: Class<out Fragment>, arguments: Map<String, String>) {
            // Only string values are carried, each under its own key in the Bundle.
            val bundle = Bundle().apply { arguments.forEach { (k, v) -> putString(k, v) } }
            activity.startActivity(
                Intent(activity, AllianceEmptyShellActivity::class.java)
                    .putExtra(KEY_FRAGMENT, fragmentClass.name)
                    .putExtra(KEY_ARGUMENTS, bundle)
            )
        }
    }
}
