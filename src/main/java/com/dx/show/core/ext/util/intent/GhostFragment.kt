/*
 * Launches an Intent for a result from inside a fragment and hands the outcome back. Once
 * attached, it starts launchIntent with requestCode, and onActivityResult passes the data to
 * resultCallback only for a matching code and RESULT_OK, otherwise null. Both properties must be
 * set before the fragment is added, and onDetach clears them.
 */
package com.dx.show.core.ext.util.intent

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

/**
 * 隐形引导 Fragment，用于承接 startActivityForResult 回调。
 * - add 到目标 Activity 的 FragmentManager 后自动拉起启动页面；
 * - onActivityResult 在结果为 RESULT_OK 时回传 intent，否则回传 null。
 */
class GhostFragment : Fragment() {
    var launchIntent: Intent? = null
    var resultCallback: ((Intent?) -> Unit)? = null

    var requestCode: Int = -1

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        launchIntent?.let { startActivityForResult(it, requestCode) }
    }

    override fun onActivityResult(reqCode: Int, result: Int, data: Intent?) {
        super.onActivityResult(reqCode, result, data)
        if (reqCode == requestCode) {
            val validIntent = if (result == Activity.RESULT_OK) data else null
            resultCallback?.invoke(validIntent)
        }
    }

    override fun onDetach() {
        super.onDetach()
        launchIntent = null
        resultCallback = null
    }
}
