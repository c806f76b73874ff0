package com.dx.show.app.viewmodel

import android.widget.TextView

// Matches the text view that shows the agreement sentence.
object AgreementTextFilter : (TextView) -> Boolean {
  override fun invoke(view: TextView): Boolean {
    // Both fragments must appear; text containing only one does not match.
    return view.text.toString().contains("我已阅读") && view.text.toString().contains("服务")
  }
}
