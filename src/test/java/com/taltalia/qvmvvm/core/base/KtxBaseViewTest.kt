/*
 * Binds a KtxBaseView to a KtxBaseViewModel with an activity as owner. It checks that state set
 * from a worker thread reaches the view in order once the main looper runs, and that messages
 * become toasts. After the owner is destroyed, nothing more is delivered.
 */
package com.taltalia.qvmvvm.core.base

import android.os.Looper
import androidx.activity.ComponentActivity
import com.taltalia.qvlib.base.QvBaseApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = QvBaseApp::class)
class KtxBaseViewTest {

    @Test
    fun viewModelStateReachesTheViewAndMessagesToast() {
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val seen = mutableListOf<String>()
        val view = object : KtxBaseView {
            override fun showOrHideLoading(isShow: Boolean) { seen += "loading $isShow" }
            override fun onShowRefresh(isShow: Boolean) { seen += "refresh $isShow" }
            override fun showResult(code: Int) { seen += "result $code" }
        }
        val vm = KtxBaseViewModel()
        // The activity is the owner, so delivery follows its lifecycle.
        view.initViewModel(vm, controller.get())

        // Posted from a worker thread, as the socket callbacks do.
        Thread { vm.showOrHideLoading(true); vm.showResult(3) }.apply { start(); join() }
        vm.showMessage("saved")
        shadowOf(Looper.getMainLooper()).idle()
        // showMessage is not in this list because it goes to a toast, not to the view's callbacks.
        assertEquals(listOf("loading true", "result 3"), seen)
        assertEquals("saved", ShadowToast.getTextOfLatestToast())

        // A destroyed owner gets nothing more.
        controller.destroy()
        vm.showOrHideLoading(false)
        shadowOf(Looper.getMainLooper()).idle()
        // The size stays at 2 because the update after destroy never reached the view.
        assertEquals(2, seen.size)
    }
}
