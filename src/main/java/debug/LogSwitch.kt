/*
 * Keeps one logging flag for the whole process, true by default, set through the companion.
 */
package debug

class LogSwitch {
    companion object {
        private var enabled = true

        fun setEnabled(isLog: Boolean) {
            enabled = isLog
        }
    }
}
