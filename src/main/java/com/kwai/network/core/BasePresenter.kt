package com.kwai.network.core

/** The fragment lifecycle calls that PresenterFragment forwards. */
interface FragmentPresenter {
    fun onCreate() {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}
}

interface FragmentView {
    fun finishActivity()
}

/** Holds a page's view and model; times the page while it is resumed. */
abstract class BasePresenter<V : FragmentView, M>(view: V) : FragmentPresenter {
    /**
     * The view is nullable; with no view, onClose does nothing.
     */
    var view: V? = view
    var model: M? = null

    /**
     * Creation starts the timer, and resume and pause gate it.
     */
    override fun onCreate() = markStartTime()

    override fun onResume() = resumeTiming()

    override fun onPause() = pauseTiming()

    open fun markStartTime() {}

    open fun pauseTiming() {}

    open fun resumeTiming() {}

    open fun onClose() {
        view?.finishActivity()
    }
}
