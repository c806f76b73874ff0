// Stand-in for TUICallKit's user state (host): the local and remote call users.
package com.tencent.qcloud.tuikit.tuicallkit.state

import com.tencent.cloud.tuikit.engine.call.TUICallDefine
import com.trtc.tuikit.common.livedata.LiveData

class UserState {
    val selfUser = LiveData(User())
    val remoteUserList = LiveData<LinkedHashSet<User>>(LinkedHashSet())

    class User {
        var id: String = ""
        val nickname = LiveData("")
        val avatar = LiveData("")
        var callRole: TUICallDefine.Role = TUICallDefine.Role.None
        val callStatus = LiveData(TUICallDefine.Status.None)
    }
}
