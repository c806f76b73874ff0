/*
 * Finds generated view-binding classes on the test classpath and calls each one's static
 * inflate(LayoutInflater), using an inflater from an activity with the app theme. It collects one
 * line per class whose inflation throws. Classes without that one-argument inflate are skipped.
 */
package com.dx.show

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Every compiled binding class inflates its layout from res/ and finds each view it binds, with the
 * view type it expects, under the app theme.
 */
@RunWith(RobolectricTestRunner::class)
class BindingLayoutsTest {
    private fun bindingClasses(): List<Class<*>> =
        listOf("com.dx.show.databinding", "com.dx.show.core.databinding").flatMap { pkg ->
            val dir = File(javaClass.classLoader!!.getResource(pkg.replace('.', '/'))!!.toURI())
            dir.list()!!.filter { it.endsWith("Binding.class") }
                .map { Class.forName(pkg + "." + it.removeSuffix(".class")) }
        }

    @Test
    fun everyBindingInflatesItsLayout() {
        // The theme is set before setup() creates the activity, so inflated views resolve the
        // app's theme attributes.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_Dxshow) }.setup().get()
        val inflater = activity.layoutInflater
        val classes = bindingClasses()
        val failures = classes.mapNotNull { cls ->
            val inflate = runCatching { cls.getMethod("inflate", LayoutInflater::class.java) }.getOrNull()
                ?: return@mapNotNull null
            // Reflection wraps errors in InvocationTargetException, so the last cause in the chain
            // is reported, naming the real inflation error.
            runCatching { (inflate.invoke(null, inflater) as ViewBinding).root }
                .exceptionOrNull()?.let { "${cls.simpleName}: ${generateSequence(it) { e -> e.cause }.last()}" }
        }
        // Guards against an empty scan, which would let the failures check pass with nothing
        // tested.
        assertTrue("no binding classes found", classes.size > 100)
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }
}
