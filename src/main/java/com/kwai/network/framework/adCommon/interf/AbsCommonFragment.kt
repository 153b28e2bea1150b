package com.kwai.network.framework.adCommon.interf

import android.app.Fragment
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.kwai.network.core.FragmentView

/** Base of the SDK's pages, shown in AllianceEmptyShellActivity. */
abstract class AbsCommonFragment : Fragment(), FragmentView {
    override fun finishActivity() {
        // Does nothing once the fragment is detached and activity is null.
        activity?.finish()
    }

    /** The hidden view shown instead of an ad that cannot be drawn. */
    protected fun createEmptyView() = TextView(activity).apply {
        text = "No ad"
        gravity = Gravity.CENTER
        // It starts GONE and is added before the ad view, so the ad view draws over it.
        visibility = View.GONE
    }
}
