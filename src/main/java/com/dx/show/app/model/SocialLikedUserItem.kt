package com.dx.show.app.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 点赞的人，列表数据模型
 *
 * @param userId        点赞用户的id
 * @param nickname      点赞用户的昵称
 * @param avatarUrl     点赞用户的头像地址
 */
@Parcelize
data class SocialLikedUserItem(val userId: String, val nickname: String, val avatarUrl: String = "") : Parcelable
