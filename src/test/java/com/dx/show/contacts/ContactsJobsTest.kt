/*
 * Checks the contacts, friends, groups, block list, QR scanning and notification features against
 * a BackendServer that each test instance starts, mostly by driving view models and repositories
 * directly and, in two tests, by hosting a fragment in a bare themed activity. A test that needs
 * two users signs in as the first to learn its id, logs out and signs in as the second;
 * notifications are placed straight into the server's state with ContactsRoutes.deliver. Each test
 * points the app at its server before initialising HTTP, and afterwards logs out, stops the server
 * and clears the cached device ids. The IM client's users and friends outlive each server, so the
 * test that adds a friend undoes that itself.
 */
package com.dx.show.contacts

import com.dx.show.waitFor
import com.dx.show.runAsApp
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dx.show.R
import com.dx.show.app.adapter.InteractionCommentAdapter
import com.dx.show.ui.fragments.InteractionCommentFragment
import com.dx.show.loginBySms
import app.net.HttpClientFactory
import backend.BackendServer
import backend.ContactsRoutes
import com.dx.show.app.data.model.CacheConfig
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.BlockRepository
import com.dx.show.app.data.repository.GroupRepository
import com.dx.show.app.viewmodel.MyGroupsViewModel
import com.dx.show.app.core.util.QrScanHelper
import com.dx.show.app.viewmodel.AddFriendViewModel
import com.dx.show.app.viewmodel.BlockedUsersViewModel
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.FriendStatus
import com.dx.show.app.viewmodel.PhoneContactsViewModel
import app.model.ContactUserListItem
import com.dx.show.ui.activities.QrScanActivity
import androidx.activity.result.ActivityResult
import android.view.View
import app.model.ContactListItem
import com.dx.show.ui.fragments.ContactsFragment
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMFriendshipManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.king.camera.scan.AnalyzeResult
import com.king.camera.scan.FrameMetadata
import org.robolectric.Robolectric
import com.dx.show.app.viewmodel.InteractionLikeViewModel
import com.dx.show.app.viewmodel.InteractionCommentViewModel
import com.dx.show.app.data.repository.ContentRepository
import com.dx.show.app.viewmodel.PlatformMessageListViewModel
import com.dx.show.foundation.FoundationTestApp
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The contacts page lists my friends; the phone contacts list is grouped by letter and its search keeps the matching names.
 * A user found by search can be added and then waits for their confirmation ("等待验证").
 * A group I create is listed among my groups, with its name.
 * A blocked user is listed in the block list and leaves it (and the server's block) when unblocked.
 * A scanned QR code comes back from the scanner and finds the user it names.
 * A like on the user's work is listed among the like notifications (not a comment) with the liker's name;
 * a reply to a comment notification on a video lands under that comment.
 * On screen, a comment notification pushed with its aggregate opens the comment list (as MainActivity does),
 * which shows it.
 * A platform letter is listed unread; marking all read shows it read and clears the server's unread count.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = FoundationTestApp::class)
class ContactsJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and its own
     * server state.
     */
    private val server = BackendServer.start()

    @Before fun start() {
        // The URL property is set before HTTP is initialised, for the requests that follow to
        // reach this test's server.
        System.setProperty(BackendServer.URL_PROPERTY, server.baseUrl)
        HttpClientFactory.init()
    }

    @After fun stop() {
        // The session ends before the server stops; the cached device ids are then cleared, so the
        // next test starts without this one's.
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        server.stop()
        CacheConfig.requestDeviceId = ""
        CacheConfig.fallbackDeviceId = ""
    }

    private fun login(phone: String): LoginResult {
        return loginBySms(server, phone)
    }

    @Test fun aBlockedUserIsListedAndUnblocked() {
        // The first user signs in only to get an id to block, then signs out.
        val other = login("13800000021").userId.toLong()
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        login("13800000022")
        // blockUser must report success before the list is loaded.
        assertTrue(runAsApp(Dispatchers.IO) { BlockRepository.blockUser(other) })

        val viewModel = BlockedUsersViewModel()
        viewModel.loadBlockedUsers()
        // The list loads asynchronously, so the test waits for it to fill before comparing the
        // blocked ids.
        waitFor { viewModel.blockedUsersState.value.isNotEmpty() }
        assertEquals(listOf(other), viewModel.blockedUsersState.value.map { it.targetId })

        // Unblocking must empty the list on screen; the repository check afterwards confirms the
        // server no longer reports the block.
        viewModel.unblockUser(other)
        waitFor { viewModel.blockedUsersState.value.isEmpty() }
        assertEquals(emptyList<Long>(), viewModel.blockedUsersState.value.map { it.targetId })
        assertFalse(runAsApp(Dispatchers.IO) { BlockRepository.isUserBlocked(other) })
    }

    @Test fun aPlatformLetterIsListedThenMarkedRead() {
        val me = login("13800000023").userId.toLong()
        // The letter is delivered under category 3, the one this test reads back through the
        // platform message list.
        ContactsRoutes.deliver(server.state, me, 3, JsonObject().apply {
            addProperty("title", "系统通知")
            addProperty("content", "你的作品已通过审核")
        })

        val viewModel = PlatformMessageListViewModel()
        viewModel.reload()
        // hasLoaded, not a non-empty list, marks the end of the first load.
        waitFor { viewModel.state.value.hasLoaded }
        val item = viewModel.state.value.items.single()
        assertEquals("系统通知" to "你的作品已通过审核", item.title to item.summary)
        assertFalse(item.isRead)

        // In this test refresh is the call after which every item must read as read.
        viewModel.refresh()
        waitFor { viewModel.state.value.items.all { it.isRead } }
        assertTrue(viewModel.state.value.items.single().isRead)
        // A second reload, awaited until it stops refreshing, must still show the letter read.
        viewModel.reload()
        waitFor { !viewModel.state.value.isRefreshing }
        assertTrue(viewModel.state.value.items.single().isRead)
    }

    @Test fun aLikeIsListedAmongLikeNotifications() {
        val me = login("13800000024").userId.toLong()
        // A category 1 notification is delivered too; the like list must leave it out, which the
        // single() below checks.
        ContactsRoutes.deliver(server.state, me, 1, JsonObject().apply { addProperty("content", "写得真好") })
        ContactsRoutes.deliver(server.state, me, 2, JsonObject().apply {
            // The actor carries the liker's id and nickname, which the item exposes as its
            // nickname and actors.
            add("actor", JsonObject().apply { addProperty("userId", "10077"); addProperty("nickname", "小明") })
            addProperty("summary", "赞了你的作品")
            addProperty("contentId", "88")
            addProperty("subType", 2)
        })

        val viewModel = InteractionLikeViewModel()
        viewModel.reload()
        waitFor { viewModel.state.value.hasLoaded }
        val item = viewModel.state.value.items.single()
        assertEquals(listOf("小明", "赞了你的作品", "88"), listOf(item.nickname, item.content, item.contentId))
        assertEquals(listOf("10077"), item.actors.map { it.userId })
        assertFalse(item.isRead)
    }

    @Test fun aScannedQrCodeFindsItsUser() {
        val other = login("13800000025").userId
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        login("13800000026")

        val activity = Robolectric.buildActivity(QrScanActivity::class.java, QrScanActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()
        // The scanned result's text is the other user's id, handed to the scan callback as a
        // QR_CODE result.
        activity.onScanResultCallback(AnalyzeResult(ByteArray(0), 0, FrameMetadata(1, 1, 0), Result(other, null, null, BarcodeFormat.QR_CODE)))
        val shadow = shadowOf(activity)
        // Handling the scan ends the scanner screen with a result.
        assertTrue(activity.isFinishing)
        var scanned: String? = null
        // handleScanResult reads the scanned text from that result code and intent and passes it
        // to the lambda.
        QrScanHelper.handleScanResult(ActivityResult(shadow.resultCode, shadow.resultIntent)) { scanned = it }
        assertEquals(other, scanned)
        // The scanned text then finds the user, whose numeric id must match the one that signed in
        // first.
        val user = runAsApp(Dispatchers.IO) { QrScanHelper.findUserByQrCode(scanned!!) }
        assertEquals(other.toLong(), user.id)
    }

    @Test fun phoneContactsAreGroupedAndSearched() {
        // No one is signed in; the view model starts loading the phone contacts as it is built, so
        // the test only waits.
        val viewModel = PhoneContactsViewModel()
        waitFor { viewModel.uiState.value.items.isNotEmpty() }
        val letters = viewModel.uiState.value.letters
        // The letter index must list exactly the section headers, in the order they appear.
        assertEquals(letters, viewModel.uiState.value.items.filterIsInstance<ContactUserListItem.Section>().map { it.letter })
        assertTrue(letters.containsAll(listOf("A", "B", "C")))

        viewModel.launchSearch("艾米")
        waitFor { viewModel.uiState.value.keyword == "艾米" }
        // After the search, only the matching user row remains.
        assertEquals(listOf("艾米"), viewModel.uiState.value.items.filterIsInstance<ContactUserListItem.User>().map { it.item.nickname })
    }

    @Test fun aFoundUserGetsAFriendRequest() {
        val bob = login("13800000031").userId
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        login("13800000032")
        val search = AddFriendViewModel()
        // The second user searches with the first user's id as the keyword.
        search.onKeywordChanged(bob)
        search.search()
        waitFor { search.uiState.value.searchResults.isNotEmpty() }
        assertEquals("+好友", search.uiState.value.searchResults.single().actionText)
        search.addFriend(search.uiState.value.searchResults.single())
        // The wait ends when the row's action is disabled; then the label must have changed to the
        // pending one and the repository must report REQUEST_PENDING.
        waitFor { !search.uiState.value.searchResults.single().actionEnabled }
        assertEquals("等待验证", search.uiState.value.searchResults.single().actionText)
        assertEquals(FriendStatus.REQUEST_PENDING, FriendRepository.getRelationState(bob))
    }

    @Test fun aCreatedGroupIsListedAmongMyGroups() {
        val friend = login("13800000027").userId
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        login("13800000028")
        // createGroup runs on the main dispatcher, invites the first user and returns the new
        // group's id.
        val groupId = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("周末骑行", listOf(friend)) }
        val viewModel = MyGroupsViewModel()
        viewModel.loadGroups()
        waitFor { viewModel.groups.value.isNotEmpty() }
        assertEquals(listOf(groupId to "周末骑行"), viewModel.groups.value.map { it.id to it.name })
    }

    @Test fun aReplyToACommentNotificationLandsUnderTheComment() {
        login("13800000027")
        // The first user publishes a comment on video 3001; its id, as text, is what the
        // notification below points at.
        val comment = runAsApp(Dispatchers.IO) { ContentRepository.publishShortVideoComment(3001, "拍得真好") }.id.toString()
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        val me = login("13800000028").userId.toLong()
        // subType 2: the comment is on a short video.
        ContactsRoutes.deliver(server.state, me, 1, JsonObject().apply {
            addProperty("content", "拍得真好")
            addProperty("contentId", "3001")
            addProperty("commentId", comment)
            addProperty("subType", 2)
        })

        val viewModel = InteractionCommentViewModel()
        viewModel.reload()
        waitFor { viewModel.state.value.hasLoaded }
        val item = viewModel.state.value.items.single()
        assertEquals("拍得真好" to comment, item.content to item.commentId)
        // The reply is sent with spaces around it; the server's reply page must hold it trimmed.
        viewModel.sendReply(item, "  谢谢支持 ")
        waitFor("the reply is under the comment") {
            // Each poll fetches the comment's first reply page from the server, so the wait ends
            // only once the reply is stored there.
            runAsApp(Dispatchers.IO) { ContentRepository.fetchCommentReplyPage(comment, null, null) }.records.map { it.content } == listOf("谢谢支持")
        }
    }

    @Test fun theContactsPageListsMyFriends() {
        val bob = login("13800000033").userId
        // Bob takes anyone as a friend, so adding him needs no confirmation.
        V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply { allowType = V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY }, null)
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
        login("13800000034")
        // The finally block below runs whether or not the page check passes, so the friendship is
        // undone either way.
        runAsApp(Dispatchers.Main) { FriendRepository.addFriend(bob) }
        try {
            showsFriend(bob)
        } finally {
            // The IM stand-in keeps its users and friends for the whole JVM; the next tests reuse Bob's id.
            V2TIMManager.getFriendshipManager().deleteFromFriendList(listOf(bob), V2TIMFriendshipManager.V2TIM_FRIEND_TYPE_BOTH, null)
            // Logging the IM client in as Bob again makes the setSelfInfo after it change Bob's
            // own friend setting back to needing confirmation.
            V2TIMManager.getInstance().login(bob, "", null)
            V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply { allowType = V2TIMUserFullInfo.V2TIM_FRIEND_NEED_CONFIRM }, null)
        }
    }

    private fun showsFriend(bob: String) {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_Dxshow) }.setup().get()
        val page = ContactsFragment.newInstance()
        // commitNow attaches the page at once, so its adapter and view exist when the wait starts.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        waitFor { page.contactsAdapter.currentList.any { it is ContactListItem.Contact } }
        val contacts = page.contactsAdapter.currentList.filterIsInstance<ContactListItem.Contact>()
        assertEquals(listOf(bob), contacts.map { it.id })
        // The list opens with the section header for the friend's letter, and the empty text stays
        // hidden.
        assertEquals(ContactListItem.Section(contacts.single().letter), page.contactsAdapter.currentList.first())
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.emptyTextView).visibility)
    }

    @Test fun aCommentNotificationIsListedByItsAggregate() {
        val me = login("13800000035").userId.toLong()
        // Only this notification carries the aggregate id; the second one, without it, must not
        // reach the list.
        ContactsRoutes.deliver(server.state, me, 1, JsonObject().apply {
            addProperty("aggregateId", "agg-video-3001")
            addProperty("content", "拍得真好")
            addProperty("contentId", "3001")
            addProperty("commentId", "1")
            addProperty("subType", 2)
        })
        ContactsRoutes.deliver(server.state, me, 1, JsonObject().apply { addProperty("content", "另一条") })
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_Dxshow) }.setup().get()
        // The fragment is opened for that aggregate id only, through the arguments createArguments
        // builds.
        val comments = InteractionCommentFragment().apply { arguments = InteractionCommentFragment.createArguments("agg-video-3001") }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, comments).commitNow()
        val list = comments.requireView().findViewById<RecyclerView>(R.id.rv_comment)
        // A count of exactly one shows the other notification was left out.
        waitFor { (list.adapter as? InteractionCommentAdapter)?.itemCount == 1 }
        assertEquals(listOf("拍得真好"), (list.adapter as InteractionCommentAdapter).currentList.map { it.content })
    }
}
