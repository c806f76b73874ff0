package com.dx.show

import org.junit.runner.JUnitCore
import kotlin.system.exitProcess

/** Plain main() entry: Robolectric needs its JUnit runner to build the sandbox, so main() just runs LaunchApp through JUnitCore. */
object LaunchMain {
    @JvmStatic fun main(args: Array<String>) {
        val r = JUnitCore.runClasses(LaunchApp::class.java)
        r.failures.forEach { println(it.trace) }
        exitProcess(if (r.wasSuccessful()) 0 else 1)
    }
}
