package com.dx.show.app.core.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import java.io.File

/**
 * Asks the system document UI where to save a media file that could not go to the album; the
 * request's name and type prefill it. The result is the chosen document, or null when cancelled.
 */
class MediaExportContract : ActivityResultContract<MediaExportContract.ExportRequest, Uri?>() {
    data class ExportRequest(
        val filePath: String,
        val mimeType: String,
        val displayName: String = File(filePath).name,
    )

    override fun createIntent(context: Context, input: ExportRequest): Intent =
        Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(input.mimeType)
            .putExtra(Intent.EXTRA_TITLE, input.displayName)

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
        intent?.data?.takeIf { resultCode == Activity.RESULT_OK }
}
