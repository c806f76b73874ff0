/*
 * Click handler for a custom one-tap login button. Once agreed is true, every click does nothing.
 * Otherwise a ticked check box is forwarded to the auth SDK as protocol consent and login is
 * triggered; an unticked box only shows a toast.
 */
package com.dx.show.app.viewmodel

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import com.dx.show.app.data.model.ToastType
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import kotlin.jvm.internal.Ref
import app.logging.CrashLogger
import app.resources.ResourceIds
import app.toast.ToastHelper

internal class OneTapClickListener(
        private val agreed: Ref.BooleanRef,
        private val agreeCheckBox: CheckBox?,
        private val activity: Activity,
        private val authHelper: PhoneNumberAuthHelper,
        private val viewModel: UserViewModel,
        private val anchorView: View
) : View.OnClickListener {
  override fun onClick(v: View?) {
    if (!agreed.element) {
      // A missing check box counts as not agreed.
      if (agreeCheckBox?.isChecked == true) {
        authHelper.setProtocolChecked(true)
        // Set before triggering, so the shared ref already reads true while triggerOneTapLogin
        // runs.
        agreed.element = true
        if (!viewModel.triggerOneTapLogin(authHelper, anchorView)) {
          // Reset on failure so the next click can try again instead of being ignored.
          agreed.element = false
          CrashLogger.error("阿里号码认证自定义登录按钮触发失败：未找到SDK授权页取号动作")
          ToastHelper.showToast(
                  activity.getString(ResourceIds.loginPleaseLoginFirst),
                  ToastType.Confirmation
          )
        }
      } else {
        ToastHelper.showToast(
                activity.getString(ResourceIds.loginMemberLendingAgreement),
                ToastType.Confirmation
        )
      }
    }
  }
}
