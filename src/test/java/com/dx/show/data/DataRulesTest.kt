/*
 * Checks the data layer's rules under Robolectric: the API response envelope, mapping user info
 * into the login profile and merging it into the session, session normalisation, the per-account
 * short drama progress cache, and how cursor pages pick their next cursor. The envelope and
 * mapping tests are plain calls with direct assertions. The cache tests first switch the signed-in
 * account through AuthSessionManager, then save asynchronously and poll until the value appears,
 * so sign-in must come before each save or read.
 */
package com.dx.show.data

import android.os.Looper
import app.error.AppException
import com.dx.show.R
import com.dx.show.app.core.util.toFeedModelPageByCursor
import com.dx.show.app.core.util.toSocialPostPage
import com.dx.show.app.data.model.entities.CursorPageVO
import com.dx.show.app.data.model.entities.UserMomentVO
import com.dx.show.app.data.model.entities.UserVideoVO
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.LoginUserInfo
import com.dx.show.app.data.model.entities.ShortDramaCachedProgress
import com.dx.show.app.data.model.entities.normalized
import com.dx.show.app.data.model.entities.parseApiData
import com.dx.show.app.data.model.entities.requireData
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AppUserInfo
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.ProgressSaveMode
import com.dx.show.app.data.repository.ShortDramaProgressCache
import com.dx.show.app.data.repository.mergeProfile
import com.dx.show.app.data.repository.toUserProfile
import com.dx.show.foundation.FoundationTestApp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The rules the data layer rests on: the API envelope, the login mappings and the drama progress cache. */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class DataRulesTest {

    /**
     * Both 200 and 0 count as success. Any other code, e.g. 1406, surfaces as
     * AppException.errorCode, and an envelope with no code at all reports "-1".
     */
    @Test fun envelopeAcceptsCodes200And0AndRejectsOthersWithTheirCode() {
        assertEquals(7, """{"code":200,"data":7}""".parseApiData<Int>("读取失败").data)
        assertEquals(7, """{"code":0,"data":7}""".parseApiData<Int>("读取失败").data)
        try {
            """{"code":1406,"msg":"需要实名认证"}""".parseApiData<Int>("读取失败")
            fail("a business code must throw")
        } catch (e: AppException) {
            assertEquals("1406", e.errorCode)
        }
        try {
            """{"msg":"no code"}""".parseApiData<Int>("读取失败")
            fail("a missing code must throw")
        } catch (e: AppException) {
            assertEquals("-1", e.errorCode)
        }
    }

    @Test fun emptyOrUnreadableDataIsNoDataAndRequireDataThrows() {
        // An empty data object and a value of the wrong type both give null data, and two separate
        // flags tell the cases apart.
        val empty = """{"code":200,"data":{}}""".parseApiData<LoginUserInfo>("读取失败")
        assertNull(empty.data)
        assertTrue(empty.isEmptyDataObject)
        val broken = """{"code":200,"data":"not a number"}""".parseApiData<Int>("读取失败")
        assertNull(broken.data)
        assertTrue(broken.isDataParseError)
        // requireData throws with the envelope's own code, 200 here, even though the envelope
        // reported success.
        try {
            broken.requireData("读取失败")
            fail("missing data must throw")
        } catch (e: AppException) {
            assertEquals("200", e.errorCode)
        }
    }

    @Test fun aSuccessWithoutDataIsReportedAsNoDataNotWithTheServersText() {
        try {
            """{"code":200,"msg":"操作成功"}""".parseApiData<Int>("读取失败").requireData("读取失败")
            fail("missing data must throw")
        } catch (e: AppException) {
            // The message comes from the app's api_data_empty resource formatted with the fallback
            // text, so the server's msg is not used.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.api_data_empty, "读取失败"), e.message)
        }
    }

    @Test fun userInfoMapsToTheLoginProfileAndBlankValuesKeepTheSession() {
        // sex 2 maps to the female gender key, the blank nickname falls back to the show_id_label
        // text with showId 9001, and likedCount 5 becomes good.
        val profile = AppUserInfo(id = 42, showId = 9001, nickname = " ", sex = 2, phone = "13800000000", likedCount = 5, fansCount = 3).toUserProfile()
        assertEquals("Gender_Type_Female", profile.gender)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.show_id_label, "9001"), profile.nickname)
        assertEquals("9001", profile.xcAccount)
        assertEquals(5, profile.good)

        val session = loginResult("42").copy(userInfo = LoginUserInfo(nickname = "老王", phone = "13900000000"))
        // A blank nickname and phone in the fresh profile leave the session's values in place,
        // while fansCount 3 is taken over as fans.
        val merged = session.mergeProfile(profile.copy(nickname = "", phone = ""))
        assertEquals("老王", merged.userInfo.nickname)
        assertEquals("13900000000", merged.userInfo.phone)
        assertEquals(3, merged.userInfo.fans)
    }

    @Test fun normalizedSessionFallsBackForIdsAndAccountKey() {
        // With only userInfo.id set, userId, imUserId and the account key all fall back to "77". A
        // result with no ids yields an empty key.
        val result = LoginResult(tokenType = "bearer", accessToken = "a", refreshToken = "r", userInfo = LoginUserInfo(id = "77")).normalized()
        assertEquals("77", result.userId)
        assertEquals("77", result.imUserId)
        assertEquals("77", result.sessionAccountKey())
        assertEquals("", LoginResult().normalized().sessionAccountKey())
    }

    @Test fun dramaProgressIsKeptPerAccountAndInvalidProgressIsDropped() {
        signIn("1001")
        ShortDramaProgressCache.saveProgressAsync(progress(dramaId = 5, episodeNo = 3, progressMs = 12_000), ProgressSaveMode.PersistOnly, true)
        // Episode 0 with 1 ms of progress counts as invalid, so drama 6 is not stored.
        ShortDramaProgressCache.saveProgressAsync(progress(dramaId = 6, episodeNo = 0, progressMs = 1), ProgressSaveMode.PersistOnly, true)
        val saved = awaitProgress(5)
        assertEquals(3, saved?.episodeNo)
        assertEquals(12_000, saved?.progressMs)
        assertNull(runBlocking { ShortDramaProgressCache.getCachedProgress(6) })

        // Switching to account 1002 hides drama 5 and switching back shows it again, so entries
        // are kept per signed-in account.
        signIn("1002")
        assertNull(runBlocking { ShortDramaProgressCache.getCachedProgress(5) })
        signIn("1001")
        assertEquals(3, awaitProgress(5)?.episodeNo)
    }

    @Test fun laterDramaProgressReplacesTheEarlierOne() {
        signIn("2001")
        ShortDramaProgressCache.saveProgressAsync(progress(dramaId = 8, episodeNo = 1, progressMs = 500), ProgressSaveMode.PersistOnly, true)
        assertEquals(1, awaitProgress(8)?.episodeNo)
        // reportCurrentProgress overwrites the stored entry for the same drama. The predicate
        // waits for episode 2 rather than returning the older episode 1.
        runBlocking { ShortDramaProgressCache.reportCurrentProgress(progress(dramaId = 8, episodeNo = 2, progressMs = 900)) }
        val latest = awaitProgress(8) { it.episodeNo == 2 }
        assertEquals(900, latest?.progressMs)
        assertFalse(latest == null)
    }

    /**
     * Tokens are derived from the user id, so each account's session differs.
     */
    private fun loginResult(userId: String) = LoginResult(
        tokenType = "bearer", accessToken = "token-$userId", refreshToken = "refresh-$userId", userId = userId
    )

    private fun signIn(userId: String) {
        // The session is saved and confirmed before any cache call, because the cache works
        // against the current account.
        AuthSessionManager.saveLoginResult(loginResult(userId))
        assertEquals(userId, AuthSessionManager.loginResult?.userId)
    }

    /**
     * episodeVideoId is dramaId * 100 + episodeNo, e.g. drama 5 episode 3 gives 503, with a fixed
     * 60_000 ms duration.
     */
    private fun progress(dramaId: Long, episodeNo: Int, progressMs: Int) = ShortDramaCachedProgress(
        id = dramaId, episodeVideoId = dramaId * 100 + episodeNo, episodeNo = episodeNo, progressMs = progressMs, durationMs = 60_000
    )

    /**
     * Saves run asynchronously, so this polls every 20 ms for up to 10 s, calling idleMain before
     * each read. It returns null on timeout, so the caller's assertion fails instead of hanging.
     */
    private fun awaitProgress(dramaId: Long, until: (ShortDramaCachedProgress) -> Boolean = { true }): ShortDramaCachedProgress? {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            com.dx.show.idleMain()
            val found = runBlocking { ShortDramaProgressCache.getCachedProgress(dramaId) }
            if (found != null && until(found)) return found
            Thread.sleep(20)
        }
        return null
    }

    @Test fun videoPagesTakeTheirCursorFromTheLastRecordAndMomentPagesOnlyWhenTheServerHasNone() {
        // For videos the server's own cursor ("server", 9) is ignored: the id comes from the last
        // record, 2, and that record's blank recommendAt gives a null time, while hasNext is kept.
        val videos = CursorPageVO(
            records = listOf(UserVideoVO(id = 1, recommendAt = "t1"), UserVideoVO(id = 2, recommendAt = " ")),
            hasNext = true, nextCursorTime = "server", nextCursorId = 9,
        )
        val feed = videos.toFeedModelPageByCursor(UserVideoVO::recommendAt)
        assertEquals(listOf("1", "2"), feed.records.map { it.id })
        assertEquals(2L, feed.nextCursorId)
        assertNull(feed.nextCursorTime)
        assertTrue(feed.hasNext)

        // A blank server cursor time makes a moment page take its time and id from the last
        // record, here the publish time and id 5.
        val moments = CursorPageVO(records = listOf(UserMomentVO(id = 5, publishTime = "2026-01-01 10:00:00")), nextCursorTime = "")
        val posts = moments.toSocialPostPage { it }
        assertEquals("2026-01-01 10:00:00", posts.nextCursorTime)
        assertEquals(5L, posts.nextCursorId)
        // Once the server sends a time and an id, 4, both are kept unchanged.
        val kept = moments.copy(nextCursorTime = "2025-12-31 00:00:00", nextCursorId = 4).toSocialPostPage { it }
        assertEquals("2025-12-31 00:00:00", kept.nextCursorTime)
        assertEquals(4L, kept.nextCursorId)
        // An empty page has no record to take an id from, so nextCursorId stays null.
        assertNull(CursorPageVO<UserMomentVO>().toSocialPostPage { it }.nextCursorId)
    }
}
