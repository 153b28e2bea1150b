/*
 * Fragment base that creates its presenter in onCreate and forwards each lifecycle callback to it
 * after the fragment's own super call.
 */
package com.kwai.network.core

import android.os.Bundle
import com.kwai.network.framework.adCommon.interf.AbsCommonFragment

abstract class PresenterFragment<PRESENTER : FragmentPresenter> : AbsCommonFragment(), FragmentView {
    /**
     * Set only in onCreate; calling getPresenter or any lifecycle forward before that throws,
     * because the lateinit is still uninitialized.
     */
    lateinit var fragmentPresenter: PRESENTER
    abstract fun createPresenter(): PRESENTER
    fun getPresenter(): PRESENTER {
        return fragmentPresenter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // createPresenter runs on every onCreate, so a recreated fragment gets a new presenter.
        fragmentPresenter = createPresenter()
        fragmentPresenter.onCreate()
    }

    override fun onDestroy() {
        super.onDestroy()
        fragmentPresenter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        fragmentPresenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        fragmentPresenter.onResume()
    }

    override fun onStart() {
        super.onStart()
        fragmentPresenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        fragmentPresenter.onStop()
    }


}
