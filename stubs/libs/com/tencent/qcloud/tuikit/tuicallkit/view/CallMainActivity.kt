// Stand-in for TUICallKit's call screen (host): no call can be shown, so it closes at once.
package com.tencent.qcloud.tuikit.tuicallkit.view

import android.app.Activity
import android.os.Bundle

class CallMainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
