/*
 * Exposes four static entry points through a companion object; each has an empty body, so a call
 * from Java or Kotlin returns at once and has no effect.
 */
package a

import android.content.Context
import com.therouter.flow.Digraph

class TheRouterServiceProvideInjecter {
    companion object {
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun addFlowTask(context: Context?, digraph: Digraph?) {
        }

        @JvmStatic
        fun initDefaultRouteMap() {
        }

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun autowiredInject(obj: Any?) {
        }

        @JvmStatic
        fun trojan() {
        }
    }
}
