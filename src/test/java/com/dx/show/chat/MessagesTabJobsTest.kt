/*
 * Runs end-to-end Robolectric tests of the messages tab in MainActivity against an in-process
 * backend that the companion object starts once for the whole class, logging several phone
 * accounts in and out within one process so that each account can act as sender and then as
 * receiver. Setup goes through login, friends and groupOfAliceWithBob, and repository calls always
 * act for whichever account is logged in at that moment, so the order of those calls matters. The
 * tests drive screens by tapping views and then polling with waitFor until a fragment, a view
 * model state or a repository answer matches. Navigation is read from the NavHostFragment's
 * primary fragment (front and opened), and laidOut forces RecyclerView layout so that rows can be
 * bound and tapped without frames. switchTo swaps accounts by finishing the activity, logging out,
 * logging in and building a fresh MainActivity, and @After dismisses dialogs and logs out between
 * tests.
 */
package com.dx.show.chat

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.MotionEvent
import android.widget.ImageView
import android.graphics.drawable.GradientDrawable
import android.media.MediaRecorder
import com.dx.show.app.core.util.ChatAudioRecorder
import org.robolectric.shadows.ShadowMediaPlayer
import android.widget.EditText
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.model.ChatMessage
import app.model.ContactListItem
import app.model.FeedUiState
import app.model.ConversationItem
import app.model.MemberAction
import app.model.MessageContent
import app.model.ReadReceiptState
import app.model.SendState
import app.net.HttpClientFactory
import backend.BackendServer
import com.dx.show.R
import com.dx.show.Screens
import com.dx.show.app.App
import com.dx.show.app.data.model.entities.LoginResult
import com.dx.show.app.data.model.entities.sessionAccountKey
import com.dx.show.app.data.repository.AuthSessionManager
import com.dx.show.app.data.repository.FriendRepository
import com.dx.show.app.data.repository.BlockRepository
import com.tencent.qcloud.tuikit.tuicallkit.manager.CallManager
import com.dx.show.app.viewmodel.ConversationMessageViewModel.ConversationMessageState
import com.dx.show.loginBySms
import com.dx.show.runAsApp
import com.dx.show.tap
import com.dx.show.ui.activities.MainActivity
import com.dx.show.ui.fragments.ChatContainerFragment
import com.dx.show.ui.fragments.SearchFriendsFragment
import com.dx.show.ui.fragments.StrangerMessageFragment
import com.dx.show.ui.fragments.PlatformMessageListFragment
import com.dx.show.ui.fragments.PlatformMessageConversationFragment
import com.dx.show.ui.fragments.MyGroupsFragment
import com.dx.show.ui.fragments.GroupNoticeFragment
import com.dx.show.app.viewmodel.ConversationMessageViewModel
import com.dx.show.app.data.repository.GroupRepository
import app.model.ConversationType
import backend.ContactsRoutes
import com.google.gson.JsonObject
import com.dx.show.ui.fragments.AddFriendFragment
import com.dx.show.ui.fragments.NewContactsFragment
import com.dx.show.app.data.repository.FriendStatus
import com.dx.show.ui.fragments.ContactDetailFragment
import com.dx.show.ui.fragments.ContactsFragment
import com.dx.show.ui.fragments.ConversationListFragment
import com.dx.show.ui.fragments.ConversationLocationPickerFragment
import com.dx.show.ui.fragments.ConversationMessageFragment
import com.dx.show.waitFor
import com.dx.show.findText
import com.dx.show.findView
import com.dx.show.idleMainFor
import backend.ChatRoutes
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
import android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
import com.dx.show.ui.fragments.ChooseFriendsFragment
import com.dx.show.ui.fragments.ConversationMediaPreviewFragment
import com.dx.show.ui.fragments.ConversationSettingsFragment
import com.dx.show.ui.fragments.GroupManagementFragment
import com.dx.show.ui.fragments.ForwardTargetFragment
import com.dx.show.ui.fragments.MergedForwardRecordFragment
import com.dx.show.app.data.repository.MessageRepository
import com.tencent.imsdk.v2.IMServerApi
import com.tencent.imsdk.v2.ServerGroupTips
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File

/**
 * The messages tab from MainActivity, with two accounts on this device.
 * Alice opens her chat with her friend Bob from the contacts page and sends a text, two album images, her location
 * and a burn-after-reading message; logged in as Bob, the conversations page lists Alice and her chat shows all five.
 * A video, a file and a camera photo from the attach panel reach the friend's chat as video, file and image rows; a
 * text file given to "Video" is refused with a word.
 * A burn image (the burn type picker's "Image") is uploaded and sent; the friend opens it once in the preview, and
 * in the reopened chat its card reads "Viewed".
 * Alice asks Bob to be friends from the add menu's search; Bob finds the request under "new friends" on his
 * contacts page (with its badge), agrees, and lists Alice among his contacts.
 * A stranger's message is counted on the menu icon, which opens the strangers' conversations listing it.
 * In the letters a platform-letter push opens, a tapped letter opens its own page.
 * The contacts header opens my groups (listing the group I created) and the group notices.
 * With calls switched on, a friend's chat shows the call button; after a new login too, where it calls the friend.
 * A text to a friend who has blocked the sender fails, and the sender's chat marks it failed.
 * The search icon finds a friend, whose row opens the chat.
 * A group's notice changed by another member while the messages tab is open shows a notification.
 * In a friend's chat, Bob's tap on Alice's image opens the preview, and on her burn card the viewer, which burns it;
 * Alice's card then reads "Read" in her chat, and one she sends with the chat open turns "Read" as Bob reads it.
 * A message forwarded through "choose a friend" reaches a friend with no chat yet; messages chosen with
 * "Multi-select" are forwarded one by one, then as one merged record whose card the receiver opens to read them.
 * Messages chosen with "Multi-select" are deleted together.
 * The add menu's "create group" with two friends opens the group's chat; the owner's notice is seen by a
 * member, whose my groups list the group.
 * A friend's chat is titled with the friend's nickname, then with the remark set in its settings; a group
 * chat's header counts its members and shows do not disturb set in its settings; a background picked
 * there shows behind its messages; a message deleted from its menu for the other side too leaves both chats.
 * Voice messages held and recorded by Alice (one sent on release, one kept in the dictation panel, which tries it as
 * text) are played by Bob (the bubble playing until the sound ends), whose "voice to text" shows the transcription's answer.
 * After the owner's "Anyone can join" and "Anyone can invite", both kept, a member gets the "+" tile and a third account joins.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessagesTabJobsTest {
    /**
     * Read again on every access rather than stored, so each use gets the application Robolectric
     * created for the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test. The assertion fails every test at once if the manifest's application
     * class is not App, and the HTTP client factory is set up before any login reaches the
     * backend.
     */
    @Before fun start() {
        assertTrue(app is App)
        HttpClientFactory.init()
    }

    /**
     * Runs after every test. Dialogs left open are dismissed so that ShadowDialog.getLatestDialog
     * and getShownDialogs in the next test see only that test's dialogs. The main looper is then
     * drained so that pending work finishes before the session ends.
     */
    @After fun stop() {
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        idle()
        runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }
    }

    /**
     * This is the only test that installs ShanghaiGeocoder, so only here does reverse geocoding in
     * the location picker yield the fixed Huangpu address that the title assertions below compare
     * against.
     */
    @Config(shadows = [ShanghaiGeocoder::class])
    @Test fun aTextImageLocationAndBurnMessageReachTheOtherAccount() {
        // Bob logs in first so that his account and user id exist before Alice adds him; setting
        // allow-any on his profile lets Alice's addFriend go through without waiting for his
        // approval.
        val bob = login("13800000061")
        // Bob takes anyone as a friend.
        V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply { allowType = V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY }, null)
        logout()
        val alice = login("13800000062")
        // addFriend runs as Alice, who is the logged-in account now. The test relies on this
        // friendship to find Bob's row on Alice's contacts page next.
        runAsApp(Dispatchers.Main) { FriendRepository.addFriend(bob.userId) }

        val main = openMessagesTab()
        // Returns only once the chat's view model state is Loaded, so the input bar is ready to
        // send.
        val chat = openChatFromContacts(main, bob.userId)

        // Text, from the input bar.
        chat.getBinding().inputBar.inputView.setText("你好 Bob")
        // The send button reads the text set on the input view just before. sent() keeps only
        // messages with SendState.SUCCESS, so the wait below ends when the server has accepted the
        // text, not just when a row appears in the state.
        tap(chat.getBinding().sendImage)
        waitFor("the text is sent") { sent(chat).any { it.content == MessageContent.Text("你好 Bob") } }

        // Two images picked in the album of the attach panel: both are sent.
        tap(chat.getBinding().attachImage)
        // Tapping the album entry starts an activity for result, which the shadow activity records
        // instead of launching it; the test answers that request a few lines below.
        tap(chat.requireView().findViewById<View>(R.id.albumItem))
        // 1x1 PNGs in the album.
        val picked = (1..2).map { i ->
            val png = File(app.cacheDir, "picked$i.png").apply {
                writeBytes(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="))
            }
            // Each picked file is wrapped in the picture library's LocalMedia with its path and
            // mime type, the shape in which that library returns a selection. Two files are made,
            // picked1.png and picked2.png, in the cache directory.
            com.luck.picture.lib.entity.LocalMedia.create().apply { path = png.path; mimeType = "image/png" }
        }
        // nextStartedActivityForResult pops the album request recorded by the tap, and
        // receiveResult answers that same intent with RESULT_OK and both LocalMedia items under
        // the library's selection extra, as if the user had chosen them.
        val pick = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(com.luck.picture.lib.config.PictureConfig.EXTRA_RESULT_SELECTION, ArrayList(picked)))
        // Waits for exactly two successful image messages, so a single upload that did not
        // complete keeps this wait from ending.
        waitFor("both images are sent") { sent(chat).count { it.content is MessageContent.Image } == 2 }

        // The location, picked on the location screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The permission, an enabled GPS provider and a simulated fix are all set before the
        // location screen opens, so the picker can find a position at once. Any coordinates would
        // do, because the shadow geocoder gives the same address for every position.
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.23; longitude = 121.47 })
        tap(chat.getBinding().attachImage)
        // The attach button toggles the panel. If the location entry is not in the view tree after
        // one tap (for example because the tap closed a panel left open by the album pick), a
        // second tap opens it.
        if (chat.requireView().findViewById<View?>(R.id.locationItem) == null) tap(chat.getBinding().attachImage)
        tap(chat.requireView().findViewById<View>(R.id.locationItem))
        val picker = opened<ConversationLocationPickerFragment>(main)
        // The picker's action text is polled until it becomes enabled, which is how the test
        // learns that a position was found.
        waitFor("the picker found the position") { picker.requireView().findViewById<View>(R.id.actionText).isEnabled }
        Screens.screenshot(main, "location-picker")
        tap(picker.requireView().findViewById<View>(R.id.actionText))
        // The expected title is the geocoder's city followed by its district, so any other address
        // would leave this wait unsatisfied.
        waitFor("the location is sent") { sent(chat).any { (it.content as? MessageContent.Location)?.title == "上海市黄浦区" } }

        // A burn-after-reading message, from its entry on the attach panel.
        if (chat.requireView().findViewById<View?>(R.id.labelText) == null) tap(chat.getBinding().attachImage)
        // labelText is the burn-after-reading entry on the attach panel. The first option of the
        // type dialog is the text kind; the image kind is the second option, used in
        // aBurnImageIsSentAndOpenedOnce.
        tap(chat.requireView().findViewById<View>(R.id.labelText))
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.burn_type_first_text))
        // The latest dialog is read only after the type is chosen, because choosing it opens a
        // second dialog with the input box and the send control.
        val burnInput = ShadowDialog.getLatestDialog()
        burnInput.findViewById<EditText>(R.id.burn_input_edit).setText("看完就焚")
        tap(burnInput.findViewById<View>(R.id.burn_input_text))
        waitFor("the burn card shows in the sender's chat") { sent(chat).any { it.content is MessageContent.BurnAfterReading } }
        Screens.screenshot(main, "alice-chat")

        // Bob's conversations list Alice; her chat shows all four.
        val bobMain = switchTo(main, "13800000061")
        // single() expects exactly one conversation list inside the messages container and throws
        // if there are none or several.
        val list = chatContainer(bobMain).childFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        // Alice's message may arrive after Bob's list first loads, so the list's current items are
        // polled for a conversation row whose target is Alice's id.
        waitFor("Bob's conversations list Alice") {
            list.conversationAdapter.currentList.any { (it as? ConversationItem.Conversation)?.targetId == alice.userId }
        }
        // Alice's own conversations went with her session.
        assertFalse(list.conversationAdapter.currentList.any { (it as? ConversationItem.Conversation)?.targetId == bob.userId })
        // assertFalse checks that Bob's list has no row targeting Bob's own id, which would be a
        // row carried over from Alice's session.
        Screens.screenshot(bobMain, "bob-conversations")
        // The row index is taken from the adapter's current list, and tapRow scrolls to that index
        // and binds it before tapping.
        val row = list.conversationAdapter.currentList.indexOfFirst { (it as? ConversationItem.Conversation)?.targetId == alice.userId }
        tapRow(list.binding.recyclerView, row)
        val bobChat = opened<ConversationMessageFragment>(bobMain)
        // Five messages are expected: one text, two images, one location and one burn card. The
        // indexed checks below rely on the chat listing them in the order they were sent.
        waitFor("Bob's chat shows the five messages") { shown(bobChat).size == 5 }
        val contents = shown(bobChat).map { it.content }
        assertEquals(MessageContent.Text("你好 Bob"), contents[0])
        assertTrue(contents[1] is MessageContent.Image && contents[2] is MessageContent.Image)
        assertEquals("上海市黄浦区", (contents[3] as MessageContent.Location).title)
        assertTrue(contents[4] is MessageContent.BurnAfterReading)
        Screens.screenshot(bobMain, "bob-chat")
    }

    /**
     * Unlike the other setups, Bob never sets allow-any here, so Alice's request has to wait for
     * him; REQUEST_PENDING below depends on that.
     */
    @Test fun aFriendRequestFromTheAddMenuIsAcceptedUnderNewFriends() {
        val bob = login("13800000063")
        logout()
        val alice = login("13800000064")
        val main = openMessagesTab()

        // The add menu's "add friend" opens the search; Bob is found and asked.
        tap(chatContainer(main).binding.addIcon)
        // The add menu is a popup window, so its entries are found through the shadow
        // application's latest popup rather than through the activity's views.
        tap(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.layout_add_friend))
        val search = opened<AddFriendFragment>(main)
        search.binding.searchBar.inputView.setText(bob.userId)
        // Calling onEditorAction with IME_ACTION_SEARCH runs the same path as the keyboard's
        // search key, which starts the lookup by user id.
        search.binding.searchBar.inputView.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.binding.recyclerView
        waitFor("Bob is found") { (results.adapter?.itemCount ?: 0) == 1 }
        Screens.screenshot(main, "add-friend")
        // The tap lands on the result row's name view; the test then learns that the request went
        // out from the repository's relation state, not from the screen.
        tapRow(results, 0, R.id.name_text)
        waitFor("the request waits for Bob") { FriendRepository.getRelationState(bob.userId) == FriendStatus.REQUEST_PENDING }

        // Bob sees it under "new friends" on his contacts page, with its badge, and agrees.
        val bobMain = switchTo(main, "13800000063")
        val contacts = openContacts(bobMain)
        // The badge must be shown and read exactly "1", so a hidden badge or a stale count both
        // keep this wait from ending.
        waitFor("the new friends badge counts the request") {
            contacts.requireView().findViewById<TextView>(R.id.contacts_badge_one).let { it.isShown && it.text.toString() == "1" }
        }
        Screens.screenshot(bobMain, "contacts-header")
        tap(contacts.requireView().findViewById<View>(R.id.contacts_row_one))
        val requests = opened<NewContactsFragment>(bobMain)
        val list = requests.requireView().findViewById<RecyclerView>(R.id.newContactsList)
        waitFor("Alice's request is listed") { (list.adapter?.itemCount ?: 0) == 1 }
        Screens.screenshot(bobMain, "new-friends")
        // The row's remark view is the control tapped to agree. checkIsFriend runs as Bob, who is
        // logged in, and asks whether Alice is now his friend.
        tapRow(list, 0, R.id.remark)
        waitFor("Alice is Bob's friend") { runAsApp(Dispatchers.Main) { FriendRepository.checkIsFriend(alice.userId) } }
        // Back returns to the same contacts fragment instance taken before, whose adapter is then
        // polled until Alice's contact row appears.
        bobMain.onBackPressedDispatcher.onBackPressed()
        idle()
        waitFor("Bob's contacts list Alice") { contacts.contactsAdapter.currentList.any { (it as? ContactListItem.Contact)?.id == alice.userId } }
    }

    @Test fun aStrangersMessageIsListedBehindTheMenuIcon() {
        val bob = login("13800000065")
        logout()
        login("13800000066")
        // This view model is made directly, with no screen, and speaks for the logged-in account
        // 0066, which is not Bob's friend; start loads the C2C chat with Bob's id.
        val carol = ConversationMessageViewModel()
        carol.start(ConversationType.C2C, bob.userId, "Bob")
        waitFor("Carol's chat is open") { carol.state.value is ConversationMessageState.Loaded }
        carol.sendText("你好，我是 Carol")
        // The cast is made only after the earlier wait saw a Loaded state; this wait ends at the
        // first message whose send state is SUCCESS.
        waitFor("Carol's message is sent") { (carol.state.value as ConversationMessageState.Loaded).messages.any { it.sendState == SendState.SUCCESS } }
        logout()

        // Bob logs back in, and openMessagesTab builds a new MainActivity whose header reads his
        // unread stranger messages.
        login("13800000065")
        val main = openMessagesTab()
        // The badge text must equal "1", the one message sent by the single stranger above.
        waitFor("the menu icon counts the stranger's message") {
            chatContainer(main).binding.thirdBadge.text.toString() == "1"
        }
        // The menu icon opens the strangers' conversations, which must list exactly one
        // conversation.
        tap(chatContainer(main).binding.menuIcon)
        val strangers = opened<StrangerMessageFragment>(main)
        val list = strangers.requireView().findViewById<RecyclerView>(R.id.strangerMessageList)
        waitFor("Carol's conversation is listed among strangers") { (list.adapter?.itemCount ?: 0) == 1 }
        Screens.screenshot(main, "strangers")
    }

    @Test fun aPlatformLetterOpensItsOwnPage() {
        // The user id is parsed to Long because the backend's delivery route takes numeric ids.
        // The letter is queued on the backend before the activity opens, so it is already there
        // when the list loads.
        val me = login("13800000067").userId.toLong()
        ContactsRoutes.deliver(backend!!.state, me, 3, JsonObject().apply {
            addProperty("title", "系统通知")
            addProperty("content", "你的作品已通过审核")
        })
        val main = openMessagesTab()
        // A platform-letter push (type 3) opens the letters as MainActivity does.
        (main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController.navigate(R.id.stationLetterDestination)
        idle()
        // front() is polled because navigate and its fragment transaction settle on the main
        // looper.
        waitFor("the letters open") { front(main) is PlatformMessageListFragment }
        val list = front(main).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The check is at least one row, not exactly one, so other letters on the list would not
        // fail it.
        waitFor("the letter is listed") { (list.adapter?.itemCount ?: 0) >= 1 }
        tapRow(list, 0)
        // A tapped letter must bring its own page to the front, and that page's list must show at
        // least one entry.
        val letter = opened<PlatformMessageConversationFragment>(main)
        val shown = letter.requireView().findViewById<RecyclerView>(R.id.conversationList)
        waitFor("the letter's page shows it") { (shown.adapter?.itemCount ?: 0) >= 1 }
        Screens.screenshot(main, "letter")
    }

    @Test fun theContactsHeaderOpensMyGroupsAndGroupNotices() {
        // The account read into carol logs in only so that its user id exists; it is invited to
        // the group later without logging in again.
        val carol = login("13804101003").userId
        logout()
        val friend = login("13800000068").userId
        logout()
        login("13800000069")
        // The third account creates the group with the friend as its only other member, so it
        // becomes the owner.
        val groupId = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("周末骑行", listOf(friend)) }
        // The member invites Carol: the group's invitations wait for its owner.
        logout()
        login("13800000068")
        // The friend invites Carol while logged in; per the comment above, such an invitation
        // waits for the owner instead of adding her.
        runAsApp(Dispatchers.Main) { GroupRepository.inviteMembers(groupId, listOf(carol)) }
        logout()
        login("13800000069")
        val main = openMessagesTab()
        val contacts = openContacts(main)
        Screens.screenshot(main, "contacts")
        // On the contacts page the third row opens my groups, and the second row opens the group
        // notices.
        tap(contacts.requireView().findViewById<View>(R.id.contacts_row_three))
        val groups = opened<MyGroupsFragment>(main)
        // The wait reads the view model's groups, not the adapter, so it ends as soon as the data
        // arrives.
        waitFor("my group is listed") { groups.viewModel.groups.value.any { it.id == groupId } }
        main.onBackPressedDispatcher.onBackPressed()
        idle()
        tap(contacts.requireView().findViewById<View>(R.id.contacts_row_two))
        val notices = opened<GroupNoticeFragment>(main).requireView()
        val list = notices.findViewById<RecyclerView>(R.id.notice_list)
        // The notice rows are laid out first, then searched for the inviting member's nickname,
        // and the next line checks that the row naming the group is shown.
        waitFor("the invitation is listed") { findText(laidOut(list), "用户0068") != null }
        assertTrue(findView(list) { it is TextView && it.text.endsWith("加入周末骑行") }!!.isShown)
        Screens.settledScreenshot(main, "group-notices")
        // The row's remark view is the control that approves. Membership is then read from the
        // repository, so the test passes only once the backend has added Carol.
        tapRow(list, 0, R.id.remark)
        waitFor("Carol joins the group") { runAsApp(Dispatchers.Main) { GroupRepository.getGroupMembers(groupId) }.any { it.userId == carol } }
    }

    @Test fun theCallButtonShowsInAFriendsChat() {
        val bob = login("13800000070")
        V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply { allowType = V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY }, null)
        logout()
        login("13800000071")
        runAsApp(Dispatchers.Main) { FriendRepository.addFriend(bob.userId) }
        // A chat with history: the friend state arrives while the history loads.
        runAsApp(Dispatchers.Main) { MessageRepository.sendTextMessage(ConversationType.C2C, bob.userId, "在吗") }
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, bob.userId)
        // voiceImage is the view these tests treat as the call button. Whether calls are offered
        // comes from the app params that startBackend sets for the class.
        waitFor("the call button shows") { chat.getBinding().voiceImage.isShown }
    }

    @Test fun theCallButtonCallsAFriendMadeBeforeThisLogin() {
        // friends returns the first account's id first; that id is not used here, and the first
        // account stays logged in.
        val (_, bob) = friends("13800000092", "13800000093")
        runAsApp(Dispatchers.Main) { MessageRepository.sendTextMessage(ConversationType.C2C, bob, "在吗") }
        // Logging out and back in means the friendship and the chat existed before this session,
        // which is the case under test.
        logout()
        login("13800000092")
        val main = openMessagesTab()
        val list = chatContainer(main).childFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        // A lambda, so that each call reads the adapter's current list again rather than a
        // snapshot taken once.
        val row = { list.conversationAdapter.currentList.indexOfFirst { (it as? ConversationItem.Conversation)?.targetId == bob } }
        waitFor("Bob's chat is listed") { row() >= 0 }
        tapRow(list.binding.recyclerView, row())
        val chat = opened<ConversationMessageFragment>(main)
        waitFor("the call button shows") { chat.getBinding().voiceImage.isShown }
        tap(chat.getBinding().voiceImage)
        Screens.settledScreenshot(main, "call-picker-after-login")
        // The first option of the call type dialog starts the call, and the call manager's state
        // must then hold Bob's id as the call id.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.call_type_first_text))
        assertEquals(bob, CallManager.instance.callState.callId)
    }

    @Test fun aTextToAFriendWhoBlockedMeFailsInMyChat() {
        // Here the first account, logged in and named bob, is the one who blocks; alice is the
        // friend he added.
        val (bob, alice) = friends("13800000094", "13800000095")
        // Bob blocks Alice in their chat's settings.
        val main = openMessagesTab()
        // Tapping the chat's toolbar opens its settings page.
        tap(openChatFromContacts(main, alice).getBinding().toolbar)
        val settings = opened<ConversationSettingsFragment>(main)
        // The block switch is tapped only after loading ends, so a settings load that arrives late
        // cannot undo the tap.
        waitFor("the settings are loaded") { !settings.viewModel.uiState.value.isLoading }
        tap(settings.binding.blockSwitch)
        // The block state is read through the repository on the IO dispatcher, with the user id as
        // a number.
        waitFor("Alice is blocked") { runAsApp(Dispatchers.IO) { BlockRepository.isUserBlocked(alice.toLong()) } }
        val aliceMain = switchTo(main, "13800000095")
        val chat = openChatFromContacts(aliceMain, bob)
        chat.getBinding().inputBar.inputView.setText("还在吗")
        tap(chat.getBinding().sendImage)
        // shown() is used instead of sent(), because sent() drops FAILED messages and this wait
        // looks for exactly that state.
        waitFor("the text fails") { shown(chat).any { it.content == MessageContent.Text("还在吗") && it.sendState == SendState.FAILED } }
        // The list is laid out before the search so that the bound row's failure icon can be found
        // and checked as shown.
        waitFor("its row shows the failure mark") { findView(laidOut(chat.getBinding().messageList)) { it.id == R.id.status_icon && it.isShown } != null }
        Screens.settledScreenshot(aliceMain, "text-to-blocker-failed")
    }

    @Test fun theSearchIconFindsAFriendAndOpensTheChat() {
        val bob = login("13800000072")
        V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply { allowType = V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY }, null)
        logout()
        login("13800000073")
        runAsApp(Dispatchers.Main) { FriendRepository.addFriend(bob.userId) }
        val main = openMessagesTab()
        tap(chatContainer(main).binding.searchIcon)
        val search = opened<SearchFriendsFragment>(main)
        search.binding.searchInput.setText(bob.userId)
        search.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("Bob is found among friends") { (search.binding.recyclerView.adapter?.itemCount ?: 0) == 1 }
        // Cleared and typed again, the same id finds Bob again.
        search.binding.searchInput.setText("")
        search.binding.searchInput.setText(bob.userId)
        search.binding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        waitFor("Bob is found again") { (search.binding.recyclerView.adapter?.itemCount ?: 0) == 1 }
        Screens.screenshot(main, "search-friends")
        tapRow(search.binding.recyclerView, 0)
        val chat = opened<ConversationMessageFragment>(main)
        // The chat that opens from the search row must be the conversation with Bob's id.
        assertEquals(bob.userId, chat.getConversationId())
    }

    @Test fun aGroupNoticeChangedOnAnotherDeviceIsNotified() {
        // groupOfAliceWithBob returns Bob's id, Alice's id and the group id, and leaves Bob logged
        // in.
        val (bob, alice, groupId) = groupOfAliceWithBob("13800000074", "13800000075")
        openMessagesTab()
        // The group tip is raised through the server API while Bob's messages tab is open, as if
        // Alice had changed the notice elsewhere.
        ServerGroupTips.noticeChanged(groupId, alice, bob, "周六下午三点见")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor("the notice change is notified") { shadowOf(manager).allNotifications.isNotEmpty() }
        // single() requires exactly one posted notification. Its title is the group name that
        // groupOfAliceWithBob gives every group it creates.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("读书会", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("周六下午三点见"))
    }

    @Test fun aGroupNoticeChangedOnAnotherDeviceIsTheGroupRowsLastMessage() {
        val (bob, alice, groupId) = groupOfAliceWithBob("13800000478", "13800000479")
        val main = openMessagesTab()
        val list = chatContainer(main).childFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        ServerGroupTips.noticeChanged(groupId, alice, bob, "周六下午三点见")
        // A local function, so each call finds the group's row in the adapter's current list
        // again.
        fun row() = list.conversationAdapter.currentList.firstNotNullOfOrNull { (it as? ConversationItem.Conversation)?.takeIf { c -> c.targetId == groupId } }
        waitFor("the group's row has the notice change") { row()?.message?.endsWith("周六下午三点见") == true }
        // The first argument to assertTrue is the row's text, which JUnit prints as the failure
        // message if the check fails.
        assertTrue(row()!!.message, row()!!.message.contains("更新了群公告"))
    }

    @Test fun aFriendsImageAndBurnCardOpenFromTheChat() {
        // alice is the first account and stays logged in; her messages are sent through a view
        // model made directly, with no screen.
        val (alice, bob) = friends("13800000076", "13800000077")
        // Alice sends Bob an image and a burn-after-reading text.
        val picked = File(app.cacheDir, "sent.png").apply {
            writeBytes(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="))
        }
        val vm = ConversationMessageViewModel()
        vm.start(ConversationType.C2C, bob, "Bob")
        waitFor("Alice's chat is open") { vm.state.value is ConversationMessageState.Loaded }
        // The image is sent inside runAsApp on the main dispatcher; the burn text on the next line
        // is sent with a plain call.
        runAsApp(Dispatchers.Main) { vm.sendAttachmentMessage(MessageContent.Image(imagePath = picked.path)) }
        vm.sendBurnMessage("看完就焚")
        // The history is loaded with a limit of 20 and no cursor. Exactly two entries means both
        // messages reached the backend.
        waitFor("both are sent") { runAsApp(Dispatchers.Main) { MessageRepository.loadHistory(ConversationType.C2C, bob, 20, null) }.size == 2 }
        logout()

        login("13800000077")
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, alice)
        waitFor("Bob's chat shows both") { shown(chat).size == 2 }
        // The image opens the preview.
        tapRow(chat.getBinding().messageList, rowOf(chat) { it.content is MessageContent.Image }, R.id.messageImage)
        val preview = opened<ConversationMediaPreviewFragment>(main)
        assertTrue(preview.requireView().findViewById<View>(R.id.previewImageId).isShown)
        Screens.settledScreenshot(main, "image-preview")
        // After back, the chat fragment is fetched again through opened() and its rows are waited
        // for again before the next tap.
        main.onBackPressedDispatcher.onBackPressed()
        val back = opened<ConversationMessageFragment>(main)
        // The burn card opens its viewer, which shows the text for its seconds and then burns it.
        waitFor { shown(back).size == 2 }
        tapRow(back.getBinding().messageList, rowOf(back) { it.content is MessageContent.BurnAfterReading }, R.id.content_layout)
        val viewer = ShadowDialog.getLatestDialog()
        waitFor("the viewer shows the text") { viewer.findViewById<TextView>(R.id.update_first_text).text.toString() == "看完就焚" }
        Screens.screenshot(main, "burn-viewer")
        // Moving the main looper's clock six seconds forward lets the viewer's timer run to its
        // end without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        // The viewer must be closed, and the single burn card in Bob's state must have burnViewed
        // set.
        waitFor("the card is burnt") { !viewer.isShowing && shown(back).single { it.content is MessageContent.BurnAfterReading }.burnViewed }

        // The read receipt reaches Alice: her card reads "Read".
        val aliceMain = switchTo(main, "13800000076")
        // Alice reopens her chat in a new activity, and her burn card's receipt state must come
        // back as READ.
        val aliceChat = openChatFromContacts(aliceMain, bob)
        waitFor("Alice's card has its read receipt") {
            shown(aliceChat).single { it.content is MessageContent.BurnAfterReading }.readReceiptState == ReadReceiptState.READ
        }
        // The list is laid out before the search, so the "Read" label can be found and checked as
        // shown.
        waitFor("her card shows 'Read'") { findText(laidOut(aliceChat.getBinding().messageList), "Read")?.isShown == true }
        // With her chat open, the next card turns "Read" as Bob reads it on his phone (the trade service marks it read).
        aliceChat.viewModel.sendBurnMessage("这条也焚")
        waitFor("the second card shows") { shown(aliceChat).count { it.content is MessageContent.BurnAfterReading } == 2 }
        // The custom data of the newest history entry (the card just sent) is passed to
        // markPeerRead, as if Bob read that card on his phone.
        val card = runAsApp(Dispatchers.Main) { MessageRepository.loadHistory(ConversationType.C2C, bob, 20, null) }.last().cloudCustomData
        IMServerApi.markPeerRead(alice, bob, card)
        waitFor("the second card reads 'Read' in the list") {
            // The adapter's items are counted rather than the state, so this waits until both
            // cards render as READ.
            aliceChat.getConversationMessageAdapter().items.count {
                (it as? app.model.InboxItem.MessageItem)?.entity?.readReceiptState == ReadReceiptState.READ
            } == 2
        }
        Screens.settledScreenshot(aliceMain, "burn-read-receipt")
    }

    /**
     * Installs Mp4Decoder so that MediaMetadataRetriever reports size, length and a frame for the
     * test clip written below.
     */
    @Config(shadows = [Mp4Decoder::class])
    @Test fun aVideoAFileAndAPhotoFromTheAttachPanelReachTheFriend() {
        val (alice, bob) = friends("13800004201", "13800004202")
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, bob)
        // A video picked with the panel's "Video" (an MP4 header; the device's decoder gives its size, length and frame).
        val clip = File(app.cacheDir, "clip.mp4").apply { writeBytes(byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray() + ByteArray(64)) }
        tap(chat.getBinding().attachImage)
        // The first tap on the attach button opens the panel; its video entry is tapped next.
        Screens.settledScreenshot(main, "attach-panel")
        // A text file given to "Video" is refused with a word.
        tap(chat.requireView().findViewById<View>(R.id.videoItem))
        val text = File(app.cacheDir, "readme.txt").apply { writeText("not a video") }
        // The refused file is returned as a file Uri in the result's data, answering the request
        // that the video tap started.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(text)))
        val refused = app.getString(R.string.media_picker_toast)
        // The refusal is looked up by the app's media picker toast string in any dialog that is
        // showing.
        waitFor("the refusal shows") { ShadowDialog.getShownDialogs().any { it.isShowing && findText(it.window!!.decorView, refused) != null } }
        Screens.settledScreenshot(main, "attach-wrong-file")
        // The refusal dialog is closed so that it cannot be taken for a later dialog; the panel is
        // reopened only if the video entry is gone.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        if (chat.requireView().findViewById<View?>(R.id.videoItem) == null) tap(chat.getBinding().attachImage)
        tap(chat.requireView().findViewById<View>(R.id.videoItem))
        // The clip's file Uri answers the second video request. Mp4Decoder recognises it because
        // its bytes 4 to 7 spell "ftyp".
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(clip)))
        // Waiting for a non-null cover path means the send went through only after a frame was
        // taken from the clip.
        waitFor("the video is sent") { sent(chat).any { (it.content as? MessageContent.Video)?.coverPath != null } }
        // A file picked with the panel's "File", from a document provider that names it.
        val notes = File(app.cacheDir, "notes.pdf").apply { writeBytes(ByteArray(3000) { 1 }) }
        // Each entry is guarded the same way: the panel is reopened only when its entry is not in
        // the view tree.
        if (chat.requireView().findViewById<View?>(R.id.fileItem) == null) tap(chat.getBinding().attachImage)
        tap(chat.requireView().findViewById<View>(R.id.fileItem))
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(androidx.core.content.FileProvider.getUriForFile(app, "${app.packageName}.media_capture", notes)))
        waitFor("the file is sent") { sent(chat).any { it.content is MessageContent.File } }
        // A photo taken with the panel's "Camera": the camera app writes it where it is asked to.
        if (chat.requireView().findViewById<View?>(R.id.cameraItem) == null) tap(chat.getBinding().attachImage)
        tap(chat.requireView().findViewById<View>(R.id.cameraItem))
        // The camera request is kept, because its output Uri is where the test writes the photo;
        // the result then returns an empty Intent.
        val capture = shadowOf(main).nextStartedActivityForResult.intent
        val green = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 8) for (y in 0 until 8) setRGB(x, y, 0x2E7D32) }
        // The green 8x8 image is written as a JPEG through the content resolver to the
        // EXTRA_OUTPUT Uri, the place where a camera app would write.
        app.contentResolver.openOutputStream(capture.getParcelableExtra<Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!)!!.use { javax.imageio.ImageIO.write(green, "jpg", it) }
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, Intent())
        waitFor("the photo is sent") { sent(chat).any { it.content is MessageContent.Image } }

        val bobMain = switchTo(main, "13800004202")
        val bobChat = openChatFromContacts(bobMain, alice)
        // The indexed checks below rely on Bob's chat listing the video, the file and the photo in
        // the order they were sent.
        waitFor("Bob's chat shows all three") { shown(bobChat).size == 3 }
        assertTrue(shown(bobChat)[2].content is MessageContent.Image)
        val video = shown(bobChat)[0].content as MessageContent.Video
        // Mp4Decoder reports a length of 3000 ms, which the message shows as 3".
        assertEquals("3\"", video.duration)
        val file = shown(bobChat)[1].content as MessageContent.File
        // The name comes from the file provider, and 3000 is the size of the written file in
        // bytes.
        assertEquals("notes.pdf" to 3000L, file.fileName to file.fileSize)
        val list = laidOut(bobChat.getBinding().messageList)
        // idleMainFor(16) runs on each poll so that the image loading of the cover can move
        // forward between checks.
        waitFor("the video's cover shows its frame") { idleMainFor(16); list.findViewById<android.widget.ImageView>(R.id.videoCover).drawable is android.graphics.drawable.BitmapDrawable }
        waitFor("the rows show the video's length and the file's name and size") {
            // Each label must be laid out with a height above zero. The 3000-byte file is expected
            // to read "2KB".
            listOf("3\"", "notes.pdf", "2KB").all { findText(laidOut(list), it)?.let { v -> v.isShown && v.height > 0 } == true }
        }
        Screens.settledScreenshot(bobMain, "video-and-file-received")
    }

    @Test fun aBurnImageIsSentAndOpenedOnce() {
        val (alice, bob) = friends("13800004203", "13800004204")
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, bob)
        tap(chat.getBinding().attachImage)
        tap(chat.requireView().findViewById<View>(R.id.labelText))
        Screens.settledScreenshot(main, "burn-type-picker")
        // The second option of the burn type dialog is the image kind, which starts an album
        // request answered below.
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.burn_type_second_text))
        // A red photo from the album.
        val photo = File(app.cacheDir, "burn.png")
        val red = java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 16) for (y in 0 until 16) red.setRGB(x, y, 0xC62828)
        javax.imageio.ImageIO.write(red, "png", photo)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The card is matched by isImage, so a burn text card from elsewhere would not satisfy
        // this wait.
        waitFor("the burn image card shows") { sent(chat).any { (it.content as? MessageContent.BurnAfterReading)?.isImage == true } }
        // The trade service got the uploaded image's address.
        assertTrue(ChatRoutes.burnMessages(backend!!.state).values.single { it.from.toString() == alice }.value.startsWith("http"))

        val bobMain = switchTo(main, "13800004204")
        val bobChat = openChatFromContacts(bobMain, alice)
        waitFor("Bob's chat shows the card") { shown(bobChat).any { it.content is MessageContent.BurnAfterReading } }
        // On an image burn card, the tap opens the media preview fragment rather than the dialog
        // used for burn texts.
        tapRow(bobChat.getBinding().messageList, rowOf(bobChat) { it.content is MessageContent.BurnAfterReading }, R.id.content_layout)
        val preview = opened<ConversationMediaPreviewFragment>(bobMain)
        val image = preview.requireView().findViewById<android.widget.ImageView>(R.id.previewImageId)
        // The main looper is moved forward 16 ms on each poll until the preview's image has a
        // drawable.
        waitFor("the preview shows the image") { idleMainFor(16); image.drawable != null }
        Screens.settledScreenshot(bobMain, "burn-image-preview")
        // It closes after its seconds; a second tap finds it burnt.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6))
        // Six seconds on the looper clock close the preview, and the chat is fetched again before
        // the second tap.
        val back = opened<ConversationMessageFragment>(bobMain)
        tapRow(back.getBinding().messageList, rowOf(back) { it.content is MessageContent.BurnAfterReading }, R.id.content_layout)
        val destroyed = app.getString(R.string.burn_message_unavailable)
        // The second open is refused with the app's burn_message_unavailable string, shown in a
        // dialog.
        waitFor("the second open is refused") { ShadowDialog.getShownDialogs().any { it.isShowing && findText(it.window!!.decorView, destroyed) != null } }
        waitFor("back in the chat") { front(bobMain) is ConversationMessageFragment }
        // Reopened, the card reads "Viewed" and opens nothing.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        // The chat was opened from the contact page, so back returns there, and its chat entry
        // opens a new chat fragment.
        bobMain.onBackPressedDispatcher.onBackPressed()
        tap(opened<ContactDetailFragment>(bobMain).requireView().findViewById<View>(R.id.mainContainer))
        val reopened = opened<ConversationMessageFragment>(bobMain)
        val list = laidOut(reopened.getBinding().messageList)
        waitFor("the card reads 'Viewed'") { findText(laidOut(list), app.getString(R.string.burn_viewed))?.isShown == true }
        // The shown content view of the card must no longer take taps once the card reads as
        // viewed.
        assertFalse(findView(list) { it.id == R.id.content_layout && it.isShown }!!.isClickable)
        Screens.settledScreenshot(bobMain, "burn-viewed-reopened")
    }

    @Test fun aMessageIsForwardedToAFriendWithNoChatYet() {
        // Three accounts: alice logs in last and adds bob and carol, so carol is a friend with no
        // chat yet.
        val (alice, bob, carol) = friends("13800000078", "13800000079", "13800000080")
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, bob)
        chat.getBinding().inputBar.inputView.setText("周末一起吗")
        tap(chat.getBinding().sendImage)
        waitFor("the text is sent") { sent(chat).isNotEmpty() }
        // Long press, forward, "choose a friend", Bob and Carol, done.
        val list = chat.getBinding().messageList
        // The first row is bound and tapped before the bubble is looked up among the list's shown
        // views.
        tapRow(list, 0)
        val bubble = findView(list) { it.id == R.id.bubble_layout && it.isShown }!!
        bubble.performLongClick()
        idle()
        // secondOptionId is the forward entry of the long-press popup, which opens the forward
        // target picker.
        tap(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.secondOptionId))
        val targets = opened<ForwardTargetFragment>(main)
        val rows = targets.requireView().findViewById<RecyclerView>(R.id.forwardTargetList)
        waitFor("the friends entry is offered") { findText(laidOut(rows), app.getString(R.string.forward_entry_friends)) != null }
        Screens.screenshot(main, "forward-recent")
        // The friends entry text sits inside its row, so the tap goes to the text's parent view.
        tap(findText(rows, app.getString(R.string.forward_entry_friends))!!.parent as View)
        waitFor("Carol is listed") { findText(laidOut(rows), "用户0080") != null && findText(rows, "用户0079") != null }
        // The predicate picks the list's direct child row that contains the name, so the tap lands
        // on the whole row.
        for (name in listOf("用户0079", "用户0080")) tap(findView(rows) { it.parent === rows && findText(it, name) != null }!!)
        Screens.settledScreenshot(main, "forward-friends")
        tap(targets.requireView().findViewById(R.id.forwardTargetDone))
        // Alice's history with Carol is read through the repository; that conversation did not
        // exist before the forward.
        waitFor("Carol gets the message") {
            runAsApp(Dispatchers.Main) { MessageRepository.loadHistory(ConversationType.C2C, carol, 20, null) }.any { it.textElem?.text == "周末一起吗" }
        }
    }

    @Test fun chosenMessagesAreForwardedOneByOneAndAsAMergedRecordThatTheReceiverOpens() {
        val (alice, bob, carol) = friends("13800004101", "13800004102", "13800004103")
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, bob)
        for (text in listOf("第一句", "第二句", "第三句")) {
            chat.getBinding().inputBar.inputView.setText(text)
            tap(chat.getBinding().sendImage)
        }
        waitFor("the texts are sent") { sent(chat).size == 3 }
        // One by one: the first two are chosen and forwarded to Carol; then all three as one merged record.
        chooseMessages(chat, "第一句", "第二句")
        // The left tool (forward) and the right tool (delete) are both shown while messages are
        // chosen.
        assertTrue(chat.getBinding().leftLayout.isShown && chat.getBinding().rightLayout.isShown)
        Screens.settledScreenshot(main, "multi-select-tools")
        tap(chat.getBinding().leftLayout)
        Screens.settledScreenshot(main, "multi-forward-dialog")
        // The dialog's first option forwards the chosen messages one by one; the second, used
        // further down, forwards them as a merged record.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.forward_first_option_text))
        forwardToFriend(main, "用户4103")
        val carolsTexts = { runAsApp(Dispatchers.Main) { MessageRepository.loadHistory(ConversationType.C2C, carol, 20, null) } }
        // Carol's history must hold exactly the two chosen texts as a set, whatever their order.
        waitFor("Carol gets both texts") { carolsTexts().mapNotNull { it.textElem?.text }.toSet() == setOf("第一句", "第二句") }
        val back = opened<ConversationMessageFragment>(main)
        // Forwarding must end multi-select mode, so the next selection starts from a long press
        // again.
        assertFalse("forwarding ends the selection", back.getConversationMessageAdapter().isMultiSelectMode)
        chooseMessages(back, "第一句", "第二句", "第三句")
        tap(back.getBinding().leftLayout)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.forward_second_option_text))
        forwardToFriend(main, "用户4103")
        // A history entry with a merger element is the merged record.
        waitFor("Carol gets the merged record") { carolsTexts().any { it.mergerElem != null } }

        val carolMain = switchTo(main, "13800004103")
        val carolChat = openChatFromContacts(carolMain, alice)
        waitFor("Carol's chat shows the merged card") { shown(carolChat).any { it.content is MessageContent.MergedForward } }
        val card = rowOf(carolChat) { it.content is MessageContent.MergedForward }
        // Scrolling the card into view comes before the screenshot and the tap.
        carolChat.getBinding().messageList.scrollToPosition(card)
        Screens.settledScreenshot(carolMain, "merged-card")
        tapRow(carolChat.getBinding().messageList, card, R.id.mergedForwardContainer)
        val record = opened<MergedForwardRecordFragment>(carolMain)
        val rows = record.requireView().findViewById<RecyclerView>(R.id.mergedRecyclerView)
        waitFor("the record lists the three texts") { listOf("第一句", "第二句", "第三句").all { findText(laidOut(rows), it) != null } }
        // The record shows the original sender's name next to the texts.
        assertTrue(findText(rows, "用户4101")!!.isShown)
        Screens.settledScreenshot(carolMain, "merged-record")
    }

    @Test fun chosenMessagesAreDeletedTogether() {
        val (_, bob) = friends("13800004104", "13800004105")
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, bob)
        for (text in listOf("删一", "删二", "留下")) {
            chat.getBinding().inputBar.inputView.setText(text)
            tap(chat.getBinding().sendImage)
        }
        waitFor("the texts are sent") { sent(chat).size == 3 }
        chooseMessages(chat, "删一", "删二")
        tap(chat.getBinding().rightLayout)
        // confirm_text confirms the deletion in the dialog opened by the right tool.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text))
        // The cast to Text holds because only texts were sent in this chat.
        waitFor("only the third is left") { shown(chat).map { (it.content as MessageContent.Text).content } == listOf("留下") }
        // After deleting, neither the adapter's multi-select mode nor the tools bar may remain.
        assertFalse(chat.getConversationMessageAdapter().isMultiSelectMode || chat.getBinding().toolsLayout.isShown)
    }

    @Test fun anImageIsChosenByATapOnItWhileChoosing() {
        val (_, bob) = friends("13800004111", "13800004112")
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, bob)
        val picked = File(app.cacheDir, "chosen.png").apply {
            writeBytes(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="))
        }
        // The image is sent through the chat's own view model, then the text through the input
        // bar, so the chat holds both.
        runAsApp(Dispatchers.Main) { chat.viewModel.sendAttachmentMessage(MessageContent.Image(imagePath = picked.path)) }
        chat.getBinding().inputBar.inputView.setText("看这张")
        tap(chat.getBinding().sendImage)
        waitFor("both are sent") { sent(chat).size == 2 }
        // Only the text is chosen through the long press and the menu; the image is to be chosen
        // by touch below.
        chooseMessages(chat, "看这张")
        // The image fills its bubble: a finger on it chooses the image too.
        val list = chat.getBinding().messageList
        val row = rowOf(chat) { it.content is MessageContent.Image }
        list.scrollToPosition(row)
        // The row is scrolled to and laid out so that its view holder and its image view exist for
        // measuring.
        val image = laidOut(list).findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.messageImage)
        val p = IntArray(2).also { image.getLocationInWindow(it) }
        // A down and an up at the centre of the image, in window coordinates, are dispatched to
        // the window's decor view, so they travel through the same touch path as a real finger.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, p[0] + image.width / 2f, p[1] + image.height / 2f, 0)
            main.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
        idle()
        // Two chosen messages means the text from the menu plus the image from the touch.
        waitFor("the image is chosen") { chat.getConversationMessageAdapter().getSelectedMessages().size == 2 }
    }

    @Test fun aGroupCreatedFromTheAddMenuGetsANoticeItsMemberSees() {
        val (alice, bob, carol) = friends("13800000081", "13800000082", "13800000083")
        val main = openMessagesTab()
        tap(chatContainer(main).binding.addIcon)
        // The add menu's create-group entry opens the friend chooser.
        tap(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.layout_create_group))
        val choose = opened<ChooseFriendsFragment>(main)
        val rows = choose.requireView().findViewById<RecyclerView>(R.id.friends_list)
        waitFor("both friends are listed") { findText(laidOut(rows), "用户0082") != null && findText(rows, "用户0083") != null }
        for (name in listOf("用户0082", "用户0083")) tap(findView(rows) { it.parent === rows && findText(it, name) != null }!!)
        Screens.settledScreenshot(main, "choose-friends")
        // The chooser's footer confirms the choice, and the new group's chat must open with the
        // GROUP conversation type.
        tap(choose.requireView().findViewById(R.id.footer_container))
        val groupChat = opened<ConversationMessageFragment>(main)
        assertEquals(ConversationType.GROUP, groupChat.getConversationType())
        val groupId = groupChat.getConversationId()
        Screens.screenshot(main, "group-chat")
        // The owner sets the notice on the chat's settings page.
        tap(groupChat.getBinding().toolbar)
        val settings = opened<ConversationSettingsFragment>(main)
        // The owner's notice row is tapped only once the settings have loaded and allow editing
        // group info.
        waitFor("the owner may edit") { settings.viewModel.uiState.value.canEditGroupInfo && !settings.viewModel.uiState.value.isLoading }
        tap(settings.binding.optionRowTwo)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.notice_edit_text).setText("周五聚餐")
        Screens.settledScreenshot(main, "group-notice-dialog")
        tap(dialog.findViewById(R.id.confirm_text))
        // The notice is read back through the repository, so it must be stored on the backend, not
        // only on screen.
        waitFor("the notice is set") { runAsApp(Dispatchers.Main) { GroupRepository.getGroupInfo(groupId) }!!.notification == "周五聚餐" }
        // ...and renames the group on its Group name row, which then shows the new name.
        tap(settings.binding.optionRowOne)
        val nameDialog = ShadowDialog.getLatestDialog()
        nameDialog.findViewById<EditText>(R.id.remark_edit_text).setText("周五饭局")
        Screens.screenshot(main, "group-name-dialog")
        tap(nameDialog.findViewById(R.id.confirm_text))
        // The Group name row's value text must show the new name once the change is saved.
        waitFor("the row shows the new name") { settings.binding.valueText.text.toString() == "周五饭局" }
        Screens.settledScreenshot(main, "group-renamed")

        // Bob's conversation row has the new name; he finds the group under my groups, and its notice on its settings page.
        val bobMain = switchTo(main, "13800000082")
        val conversations = chatContainer(bobMain).childFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        waitFor("Bob's row has the new name") {
            conversations.conversationAdapter.currentList.any { it is ConversationItem.Conversation && it.targetId == groupId && it.name == "周五饭局" }
        }
        Screens.screenshot(bobMain, "member-conversations")
        val contacts = openContacts(bobMain)
        tap(contacts.requireView().findViewById<View>(R.id.contacts_row_three))
        val groups = opened<MyGroupsFragment>(bobMain)
        val groupList = groups.requireView().findViewById<RecyclerView>(R.id.my_groups_list)
        val groupRow = { groups.viewModel.groups.value.indexOfFirst { it.id == groupId } }
        // The list's adapter takes the view model's groups a moment after they arrive.
        waitFor("the group is listed") { groupRow() >= 0 && (groupList.adapter?.itemCount ?: 0) > groupRow() }
        Screens.screenshot(bobMain, "my-groups")
        tapRow(groupList, groupRow())
        tap(opened<ConversationMessageFragment>(bobMain).getBinding().toolbar)
        val bobSettings = opened<ConversationSettingsFragment>(bobMain)
        // The notice is read from Bob's settings view model once it loads the group.
        waitFor("Bob sees the notice") { bobSettings.viewModel.uiState.value.groupNotice == "周五聚餐" }
        Screens.settledScreenshot(bobMain, "member-settings")
    }

    @Test fun aGroupChatsHeaderShowsItsMembersAndDoNotDisturb() {
        val (_, bob) = friends("13800000084", "13800000085")
        val groupId = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("周末骑行", listOf(bob)) }
        val main = openMessagesTab()
        val chat = openGroupChat(main, groupId)
        // Two members: the owner who created the group and Bob.
        waitFor("the header counts the members") { chat.getBinding().titleView.memberCount == 2 }
        chat.getBinding().inputBar.inputView.setText("出发！")
        tap(chat.getBinding().sendImage)
        waitFor("the text is sent") { sent(chat).isNotEmpty() }
        // The emoji panel is opened for a screenshot, then closed by a second tap on the same
        // view.
        tap(chat.getBinding().inputBar.emojiView)
        Screens.settledScreenshot(main, "emoji-panel")
        tap(chat.getBinding().inputBar.emojiView)
        // Do not disturb, switched on in the chat's settings, shows in the header.
        tap(chat.getBinding().toolbar)
        val settings = opened<ConversationSettingsFragment>(main)
        waitFor("the settings are loaded") { !settings.viewModel.uiState.value.isLoading }
        tap(settings.binding.topSwitch)
        // Do not disturb must be on and no longer updating before the next tap, so a pending
        // update cannot interleave.
        waitFor("do not disturb is on") { settings.viewModel.uiState.value.let { it.doNotDisturb && !it.isNotificationSettingsUpdating } }
        // The owner's management sheets: admins, admission, and muting a member picked in the chooser.
        tap(settings.binding.itemRowFour)
        val management = opened<GroupManagementFragment>(main)
        // itemRowFour opened group management, which is used only once the owner's admin rights
        // have loaded.
        waitFor("the owner may manage") { management.viewModel.uiState.value.let { it.canManageAdministrators && !it.isLoading } }
        val manage = management.requireView()
        Screens.settledScreenshot(main, "group-management")
        // Each sheet is opened, screenshotted and cancelled, so the page underneath stays
        // unchanged.
        for ((row, name) in listOf(R.id.admin_layout to "admin-actions", R.id.invite_layout to "admission-method")) {
            tap(manage.findViewById(row))
            Screens.settledScreenshot(main, "$name-dialog")
            tap(Screens.shownDialogs(main).last().findViewById(R.id.cancel_text))
        }
        // Each admission row is labelled with what its sheet sets.
        for ((row, label, option) in listOf(Triple(R.id.exit_layout, "Join approval", "Anyone can join"), Triple(R.id.invite_layout, "Who can invite", "Anyone can invite"))) {
            // Each row's label must be shown, its sheet must carry the same title, and one option
            // starting with the given text must be shown.
            assertTrue(findText(manage.findViewById(row), label)!!.isShown)
            tap(manage.findViewById(row))
            val sheet = Screens.shownDialogs(main).last()
            assertEquals(label, sheet.findViewById<TextView>(R.id.title_text).text.toString())
            assertTrue(findView(sheet.window!!.decorView) { it is TextView && it.text.startsWith(option) }!!.isShown)
            tap(sheet.findViewById(R.id.cancel_text))
        }
        tap(manage.findViewById(R.id.mute_layout))
        val members = opened<ChooseFriendsFragment>(main).requireView()
        val memberRows = members.findViewById<RecyclerView>(R.id.friends_list)
        waitFor("Bob is offered") { findText(laidOut(memberRows), "用户0085") != null }
        // The member chooser offers Bob; his row is chosen and the footer confirms, which opens
        // the mute sheet.
        tap(findView(memberRows) { it.parent === memberRows && findText(it, "用户0085") != null }!!)
        tap(members.findViewById(R.id.footer_container))
        waitFor("the mute sheet opens") { Screens.shownDialogs(main).isNotEmpty() }
        Screens.settledScreenshot(main, "mute-actions-dialog")
        tap(Screens.shownDialogs(main).last().findViewById(R.id.cancel_text))
        // Two backs: management to settings, then settings to the chat, whose header is checked
        // next.
        main.onBackPressedDispatcher.onBackPressed()
        opened<ConversationSettingsFragment>(main)
        main.onBackPressedDispatcher.onBackPressed()
        val back = opened<ConversationMessageFragment>(main)
        // The header must show both the muted state and the count of two members.
        waitFor("the header shows the chat muted") { back.getBinding().titleView.muted && back.getBinding().titleView.memberCount == 2 }
        Screens.settledScreenshot(main, "group-header")
    }

    @Test fun aGroupsRowInTheListShowsItsMembersPhotos() {
        val photo = "https://img.example.com/avatar/0097.png"
        login("13800000097")
        // This account sets its photo in a login of its own; friends() then logs it in again to
        // set allow-any.
        V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply { faceUrl = photo }, null)
        logout()
        val (_, bob) = friends("13800000096", "13800000097")
        // The first account, logged in after friends(), creates the group with Bob in it.
        val groupId = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("周日爬山", listOf(bob)) }
        val main = openMessagesTab()
        val chat = openGroupChat(main, groupId)
        chat.getBinding().inputBar.inputView.setText("几点集合？")
        tap(chat.getBinding().sendImage)
        // A sent text gives the group a conversation row in the list.
        waitFor("the text is sent") { sent(chat).isNotEmpty() }
        // The group's row in the conversation list shows its members' photos, Bob's among them.
        val list = switchTo(main, "13800000096")
        // switchTo returns the first account's new activity, whose conversation list is searched.
        val conversations = chatContainer(list).childFragmentManager.fragments.filterIsInstance<ConversationListFragment>().single()
        // The group's row must carry Bob's photo among its avatar urls.
        waitFor("the group's row shows Bob's photo") {
            conversations.conversationAdapter.currentList.any { it is ConversationItem.Conversation && it.targetId == groupId && photo in it.groupAvatarUrls }
        }
    }

    @Test fun aBackgroundPickedInAGroupsSettingsShowsInItsChat() {
        val (_, bob) = friends("13800000086", "13800000087")
        val groupId = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("摄影小组", listOf(bob)) }
        val main = openMessagesTab()
        tap(openGroupChat(main, groupId).getBinding().toolbar)
        val settings = opened<ConversationSettingsFragment>(main)
        waitFor("the settings are loaded") { !settings.viewModel.uiState.value.isLoading }
        // itemRowSix opens the chat background dialog; its first option opens the album.
        tap(settings.binding.itemRowSix)
        Screens.settledScreenshot(main, "chat-background-dialog")
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.background_first_text))
        // The album request is peeked in a wait and not popped, since it may be started only after
        // the option's work runs.
        waitFor("the album opens") { shadowOf(main).peekNextStartedActivityForResult() != null }
        val request = shadowOf(main).nextStartedActivityForResult.intent
        // A green photo from the album.
        val photo = File(main.cacheDir, "background.png")
        val green = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 8) for (y in 0 until 8) green.setRGB(x, y, 0x2E7D32)
        javax.imageio.ImageIO.write(green, "png", photo)
        val picked = com.luck.picture.lib.entity.LocalMedia.create().apply { path = photo.path; mimeType = "image/png" }
        shadowOf(main).receiveResult(request, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(com.luck.picture.lib.config.PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(picked)))
        // The repository's file for this account's session key and this group is where the saved
        // background is expected.
        val saved = com.dx.show.app.data.repository.ChatBackgroundRepository(app).imageFile(AuthSessionManager.getLoginResult()!!.sessionAccountKey(), groupId)
        waitFor("the background is saved") { saved.isFile }
        main.onBackPressedDispatcher.onBackPressed()
        val chat = opened<ConversationMessageFragment>(main)
        // emojiImage is the view the test reads for the chat's background; it must get a drawable
        // once back in the chat.
        waitFor("the chat shows the background") { chat.getBinding().emojiImage.drawable != null }
        Screens.settledScreenshot(main, "group-chat-background")
    }

    @Test fun aRemarkSetInAFriendsChatSettingsBecomesItsTitle() {
        val (_, bob) = friends("13800000090", "13800000091")
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, bob)
        // Before any remark is set, the title must equal the friend's nickname.
        waitFor("the title is the friend's nickname") { chat.getBinding().titleView.text.toString() == "用户0091" }
        tap(chat.getBinding().toolbar)
        val settings = opened<ConversationSettingsFragment>(main)
        waitFor("the settings are loaded") { !settings.viewModel.uiState.value.isLoading }
        tap(settings.binding.itemRowOne)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.remark_edit_text).setText("老鲍")
        Screens.settledScreenshot(main, "remark-dialog")
        tap(dialog.findViewById(R.id.confirm_text))
        // The remark is read from the settings view model, which must have saved it.
        waitFor("the remark is saved") { settings.viewModel.uiState.value.singleChatRemark == "老鲍" }
        // The clear-history dialog is opened for a screenshot only and cancelled, so the history
        // stays.
        tap(settings.binding.itemRowFive)
        Screens.settledScreenshot(main, "clear-history-dialog")
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text))
        main.onBackPressedDispatcher.onBackPressed()
        val back = opened<ConversationMessageFragment>(main)
        // Back in the chat, the title must now be the remark and no longer the nickname.
        waitFor("the chat's title is the remark") { back.getBinding().titleView.text.toString() == "老鲍" }
        Screens.settledScreenshot(main, "friend-remark-title")
    }

    @Test fun aVoiceMessageIsRecordedPlayedByTheFriendAndTriedAsText() {
        val (alice, bob) = friends("13842100001", "13842100002")
        // Recording needs the microphone permission, which the shadow application grants before
        // the chat opens.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Each sound this device plays lasts two seconds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2_000, 0) }
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, bob)
        // Alice holds "Hold to talk" for two seconds and lets go on it.
        val hold = chat.requireView().findViewById<TextView>(R.id.holdToTalkText)
        // Always dispatches to the hold view; on, fx and fy only choose where the event lands, as
        // fractions of that view's size on screen.
        fun touch(action: Int, on: View, fx: Float, fy: Float) {
            val p = IntArray(2).also { on.getLocationOnScreen(it) }
            val event = MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, p[0] + on.width * fx, p[1] + on.height * fy, 0)
            hold.dispatchTouchEvent(event)
            event.recycle()
            idle()
        }
        fun holdForTwoSeconds() {
            touch(MotionEvent.ACTION_DOWN, hold, 0.5f, 0.5f)
            // The wait ensures that the press started a recording, shown by the voice overlay.
            waitFor("the recording shows") { chat.getBinding().voiceOverlay.isShown }
            // The host's recorder writes no file: the microphone's bytes go where the recorder was told to write.
            val recorder = ChatAudioRecorder::class.java.getDeclaredField("recorder").apply { isAccessible = true }.get(null) as MediaRecorder
            // The recorder is read from a static field by reflection (get with null), and the test
            // writes its output file itself.
            File(shadowOf(recorder).outputPath).writeBytes(ByteArray(4_096) { it.toByte() })
            // Two seconds on the looper clock make the recording last two seconds.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        }
        holdForTwoSeconds()
        Screens.screenshot(main, "voice-recording")
        touch(MotionEvent.ACTION_UP, hold, 0.5f, 0.5f)
        waitFor("the voice message is sent") { sent(chat).any { it.content is MessageContent.Voice } }
        // single() holds because only one message was sent so far, and its length must come out as
        // two seconds.
        assertEquals(2, (sent(chat).single().content as MessageContent.Voice).durationSeconds)
        assertFalse(chat.getBinding().voiceOverlay.isShown)
        // Let go over the overlay's upper right: the dictation panel transcribes the recording, whose voice it still sends.
        holdForTwoSeconds()
        // The up event lands at the overlay's upper right while still dispatched to the hold view,
        // which opens the dictation panel instead of sending.
        touch(MotionEvent.ACTION_UP, chat.getBinding().voiceOverlay, 0.75f, 0.25f)
        val panel = chat.getBinding().dictationLayout
        waitFor("the panel shows the transcription's answer") {
            // The panel must be shown, and its status must read the app's
            // transcription_failed_message string.
            panel.root.isShown && panel.statusText.text.toString() == app.getString(R.string.transcription_failed_message)
        }
        Screens.screenshot(main, "voice-dictation")
        // Tapping the status sends the recording as voice, after which the panel must close.
        tap(panel.statusText)
        waitFor("the second voice message is sent") { sent(chat).count { it.content is MessageContent.Voice } == 2 }
        assertFalse(panel.root.isShown)

        // Bob's tap plays it: its bubble shows it playing until the sound ends.
        val bobMain = switchTo(main, "13842100002")
        val bobChat = openChatFromContacts(bobMain, alice)
        waitFor("Bob's chat shows both voice messages") { shown(bobChat).count { it.content is MessageContent.Voice } == 2 }
        val list = bobChat.getBinding().messageList
        val row = rowOf(bobChat) { it.content is MessageContent.Voice }
        fun bubble() = laidOut(list).findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.voiceContainer)
        // An oval wave drawable is the sign of playback that the test reads.
        fun playing() = (bubble().findViewById<ImageView>(R.id.voiceWave).drawable as GradientDrawable).shape == GradientDrawable.OVAL
        assertFalse(playing())
        tapRow(list, row, R.id.voiceContainer)
        waitFor("the bubble plays") { playing() }
        Screens.screenshot(bobMain, "voice-playing")
        // Three seconds on the looper clock pass the two-second length that the media info
        // provider set, so playback must end.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        waitFor("the bubble stops at the sound's end") { !playing() }

        // "Voice to text" from its menu: the sound goes to the transcription; the bubble shows the answer.
        bubble().performLongClick()
        idle()
        // sixthOptionId is the voice-to-text entry of the bubble's popup menu.
        val voiceToText = shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.sixthOptionId)
        assertTrue(voiceToText.isShown)
        Screens.screenshot(bobMain, "voice-menu")
        tap(voiceToText)
        waitFor("the bubble shows the transcription's answer") {
            findText(laidOut(list), app.getString(R.string.voice_to_text_failed))?.isShown == true
        }
        // The backend must have handed out an upload token whose prefix ends in "/audio", so the
        // sound was uploaded for transcription.
        assertTrue(backend!!.state.uploadTokens.any { it["uploadPrefix"].asString.endsWith("/audio") })
        Screens.settledScreenshot(bobMain, "voice-to-text")
    }

    @Test fun aMessageDeletedFromItsMenuLeavesTheChat() {
        val (alice, bob) = friends("13800000088", "13800000089")
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, bob)
        chat.getBinding().inputBar.inputView.setText("发错了")
        tap(chat.getBinding().sendImage)
        waitFor("the text is sent") { sent(chat).isNotEmpty() }
        val list = laidOut(chat.getBinding().messageList)
        findView(list) { it.id == R.id.bubble_layout && it.isShown }!!.performLongClick()
        idle()
        val menu = shadowOf(app).latestPopupWindow.contentView
        // The popup must show copy, forward and delete, each found by the app's string for it.
        for (word in listOf(R.string.layout_message_action_copy, R.string.layout_message_action_forward, R.string.layout_message_action_delete)) {
            assertTrue(findText(menu, app.getString(word))!!.isShown)
        }
        Screens.screenshot(main, "message-menu")
        // seventhOptionId is the delete entry; its dialog holds the delete-for-the-other-side
        // check box.
        tap(menu.findViewById<View>(R.id.seventhOptionId))
        val forBoth = ShadowDialog.getLatestDialog().findViewById<android.widget.CheckBox>(R.id.delete_message_check_box)
        tap(forBoth)
        // Jumping the check box's drawables to their current state ends its animation before the
        // screenshot.
        forBoth.jumpDrawablesToCurrentState()
        Screens.settledScreenshot(main, "message-delete-dialog")
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_text))
        waitFor("the message is gone") { shown(chat).isEmpty() }
        // Its bubble goes back into the avatar, then the row leaves the list.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // The removal is finished when the item animator stops and the child count matches the
        // adapter's count.
        waitFor("the row's removal finishes") { !list.itemAnimator!!.isRunning && list.childCount == list.adapter!!.itemCount }
        Screens.screenshot(main, "message-deleted")
        // "Also delete for the other side" was ticked: Bob's chat no longer shows it either.
        val bobMain = switchTo(main, "13800000089")
        val bobChat = openChatFromContacts(bobMain, alice)
        // A plain assert suffices, since openChatFromContacts already waited for Bob's chat to
        // load.
        assertTrue(shown(bobChat).isEmpty())
        Screens.settledScreenshot(bobMain, "message-revoked-receiver")
    }

    @Test fun aQuotedAndARepliedMessageShowOnBothSides() {
        val (alice, bob) = friends("13804101001", "13804101002")
        val main = openMessagesTab()
        val chat = openChatFromContacts(main, bob)
        chat.getBinding().inputBar.inputView.setText("周六爬山")
        tap(chat.getBinding().sendImage)
        waitFor("the text is sent") { sent(chat).isNotEmpty() }
        // Quote, then Reply, from the first message's menu: each marks it above the input, and the next text refers to it.
        for ((option, text) in listOf(R.id.conversationThirdOptionId to "几点出发", R.id.conversationFourthOptionId to "七点")) {
            // conversationThirdOptionId is quote and conversationFourthOptionId is reply. Each
            // round opens the popup on the first message's bubble again.
            val list = laidOut(chat.getBinding().messageList)
            list.findViewHolderForAdapterPosition(rowOf(chat) { it.content == MessageContent.Text("周六爬山") })!!
                .itemView.findViewById<View>(R.id.bubble_layout).performLongClick()
            idle()
            tap(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(option))
            waitFor("the message is marked above the input") {
                // The media panel must show the pending reference as text ending with ": " and the
                // quoted message.
                findView(chat.getBinding().mediaPanel) { it is TextView && it.text.endsWith(": 周六爬山") }?.isShown == true
            }
            if (text == "七点") Screens.settledScreenshot(main, "reply-pending")
            chat.getBinding().inputBar.inputView.setText(text)
            tap(chat.getBinding().sendImage)
            waitFor("the text is sent") { sent(chat).any { it.content == MessageContent.Text(text) } }
            // Sending must clear the pending reference, so the panel is hidden again.
            assertFalse(chat.getBinding().mediaPanel.isShown)
        }
        waitFor("the sender's rows show the quote line and the reply card") {
            val list = laidOut(chat.getBinding().messageList)
            findView(list) { it.id == R.id.quote_text && it.isShown } != null && findView(list) { it.id == R.id.replyCard && it.isShown } != null
        }
        Screens.settledScreenshot(main, "quote-reply-sender")
        // Bob sees both refer to Alice's first message.
        val bobMain = switchTo(main, "13804101002")
        val bobChat = openChatFromContacts(bobMain, alice)
        waitFor("Bob's chat shows the three texts") { shown(bobChat).size == 3 }
        // The three texts carry no reference, a quote and a reply, in the order they were sent.
        assertEquals(listOf(null, FeedUiState.QUOTE, FeedUiState.REPLY), shown(bobChat).map { it.reference?.type })
        waitFor("Bob's rows show the quote line and the reply card") {
            val list = laidOut(bobChat.getBinding().messageList)
            // On the receiver's rows, the quote line is the time text containing the quoted
            // message.
            findView(list) { it.id == R.id.time_text && it.isShown && (it as TextView).text.contains("周六爬山") } != null &&
                findView(list) { it.id == R.id.replyCard && it.isShown } != null
        }
        Screens.settledScreenshot(bobMain, "quote-reply-receiver")
    }

    @Test fun anyoneMayJoinAndInviteOnceTheOwnerSaysSo() {
        val (_, bob) = friends("13800000471", "13800000472")
        val groupId = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("读书会", listOf(bob)) }
        val main = openMessagesTab()
        tap(openGroupChat(main, groupId).getBinding().toolbar)
        tap(opened<ConversationSettingsFragment>(main).binding.itemRowFour)
        // The owner picks "Anyone can join", then "Anyone can invite"; each label saves what it says.
        val management = opened<GroupManagementFragment>(main)
        // Ready means admission may be managed, nothing is loading and no action is running; each
        // tap waits for this, so one save ends before the next begins.
        val ready = { management.viewModel.uiState.value.let { it.canManageAdmission && !it.isLoading && !it.isActionRunning } }
        for ((row, option) in listOf(R.id.exit_layout to "Anyone can join", R.id.invite_layout to "Anyone can invite")) {
            waitFor("the page is idle", ready)
            tap(management.requireView().findViewById(row))
            if (row == R.id.exit_layout) Screens.settledScreenshot(main, "join-approval-sheet")
            // The option is tapped by its text in the newest dialog, which saves that setting.
            tap(findText(Screens.shownDialogs(main).last().window!!.decorView, option)!!)
        }
        waitFor("the invite option is saved", ready)
        // A fresh management page shows both: saving one left the other alone.
        main.onBackPressedDispatcher.onBackPressed()
        tap(opened<ConversationSettingsFragment>(main).binding.itemRowFour)
        // The new page must be a different instance from the first, so both rows are read fresh
        // from a new load.
        waitFor("a fresh page opens") { front(main).let { it is GroupManagementFragment && it !== management } }
        val page = front(main).requireView()
        waitFor("both rows read Anyone") { listOf(R.id.exit_layout, R.id.invite_layout).all { findText(page.findViewById(it), "Anyone") != null } }
        Screens.settledScreenshot(main, "admission-saved")
        // Bob, a member, gets the "+" tile on the group's settings page.
        val bobMain = switchTo(main, "13800000472")
        tap(openGroupChat(bobMain, groupId).getBinding().toolbar)
        val bobSettings = opened<ConversationSettingsFragment>(bobMain)
        // AddAction in the member list is the "+" tile.
        waitFor("Bob may invite") { MemberAction.AddAction in bobSettings.memberAdapter.currentList }
        Screens.settledScreenshot(bobMain, "member-may-invite")
        // Carol, in no group yet, joins it and finds it under my groups.
        val carolMain = switchTo(bobMain, "13800000473")
        // Carol joins by the group id with an empty message and no callback; openGroupChat then
        // waits until her my groups list holds the group.
        V2TIMManager.getInstance().joinGroup(groupId, "", null)
        openGroupChat(carolMain, groupId)
    }

    // ---- helpers ----
    /** Contacts, my groups, then the group's row. */
    private fun openGroupChat(main: MainActivity, groupId: String): ConversationMessageFragment {
        // Opens contacts, then my groups from the third header row.
        tap(openContacts(main).requireView().findViewById<View>(R.id.contacts_row_three))
        val groups = opened<MyGroupsFragment>(main)
        val list = groups.requireView().findViewById<RecyclerView>(R.id.my_groups_list)
        val row = { groups.viewModel.groups.value.indexOfFirst { it.id == groupId } }
        // Both the view model's groups and the adapter must hold the row, since the adapter takes
        // the groups a moment after they arrive.
        waitFor("the group is listed") { row() >= 0 && (list.adapter?.itemCount ?: 0) > row() }
        tapRow(list, row())
        return opened<ConversationMessageFragment>(main)
    }

    /** Two accounts, the second taking anyone as a friend and befriended by the first; the first stays logged in. */
    /** [others] each let anyone add them; then [first] logs in and adds each. Their user ids, [first]'s first. */
    private fun friends(first: String, vararg others: String): List<String> {
        // Each other account logs in, allows anyone and logs out, in order, before the first logs
        // in.
        val ids = others.map { phone ->
            login(phone).userId.also {
                V2TIMManager.getInstance().setSelfInfo(V2TIMUserFullInfo().apply { allowType = V2TIMUserFullInfo.V2TIM_FRIEND_ALLOW_ANY }, null)
                logout()
            }
        }
        val alice = login(first).userId
        // Each addFriend runs as the first account, and the result lists the first id, then the
        // others in the order given: friends("a", "b", "c") gives [a's id, b's id, c's id].
        ids.forEach { runAsApp(Dispatchers.Main) { FriendRepository.addFriend(it) } }
        return listOf(alice) + ids
    }

    /** Long press on the first text's bubble, "Multi-select", then a tap on each other text's row. */
    private fun chooseMessages(chat: ConversationMessageFragment, vararg texts: String) {
        val list = chat.getBinding().messageList
        // Matches text messages by content; a text sent twice would match its first row.
        val rowOfText = { text: String -> rowOf(chat) { (it.content as? MessageContent.Text)?.content == text } }
        list.scrollToPosition(rowOfText(texts[0]))
        // The row is scrolled to and laid out so that its view holder exists before the long
        // press.
        laidOut(list).findViewHolderForAdapterPosition(rowOfText(texts[0]))!!.itemView.findViewById<View>(R.id.bubble_layout).performLongClick()
        idle()
        // fifthOptionId is Multi-select, which chooses the pressed message.
        tap(shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.fifthOptionId))
        // In multi-select mode, a tap on each other text's row chooses it too.
        texts.drop(1).forEach { tapRow(list, rowOfText(it)) }
        // The count must equal the number of texts given; a text chosen twice or missing keeps
        // this wait from ending.
        waitFor("${texts.size} are chosen") { chat.getConversationMessageAdapter().getSelectedMessages().size == texts.size }
    }

    /** In the forward target picker: "choose a friend", the friend named [name], done. */
    private fun forwardToFriend(main: MainActivity, name: String) {
        val targets = opened<ForwardTargetFragment>(main)
        val rows = targets.requireView().findViewById<RecyclerView>(R.id.forwardTargetList)
        // The friends entry is found in the laid-out list, and its parent row is tapped to show
        // the friend list.
        waitFor("the friends entry is offered") { findText(laidOut(rows), app.getString(R.string.forward_entry_friends)) != null }
        tap(findText(rows, app.getString(R.string.forward_entry_friends))!!.parent as View)
        waitFor("$name is listed") { findText(laidOut(rows), name) != null }
        // The list's direct child row holding the name is tapped, then the done button.
        tap(findView(rows) { it.parent === rows && findText(it, name) != null }!!)
        tap(targets.requireView().findViewById(R.id.forwardTargetDone))
    }

    /** The adapter position of the first message that [match]es, once the list holds it (the state may hold it first). */
    private fun rowOf(chat: ConversationMessageFragment, match: (ChatMessage) -> Boolean): Int {
        // row is written inside the wait's predicate, so it keeps the value from the successful
        // poll.
        var row = -1
        waitFor("the message's row is in the list") {
            // Items that are not message items, and messages that do not match, give false; the
            // result is the adapter position, not the index in the state.
            row = chat.getConversationMessageAdapter().items.indexOfFirst { (it as? app.model.InboxItem.MessageItem)?.entity?.let(match) == true }
            row >= 0
        }
        return row
    }


    /**
     * backend!! throws if startBackend has not run.
     */
    private fun login(phone: String): LoginResult = loginBySms(backend!!, phone)

    /** The user of [main] leaves; the account of [phone] logs in and opens its Messages tab. */
    private fun switchTo(main: MainActivity, phone: String): MainActivity {
        // Finishing the old activity and draining the looper come before logout, so the old screen
        // does not react to the next account.
        main.finish()
        idle()
        logout()
        login(phone)
        return openMessagesTab()
    }

    private fun logout() = runAsApp(Dispatchers.Main) { AuthSessionManager.logout() }

    /** Alice creates a group with Bob in it; Bob is then the one logged in. Gives Bob's id, Alice's id and the group's. */
    private fun groupOfAliceWithBob(bobPhone: String, alicePhone: String): Triple<String, String, String> {
        // Bob logs in first only so that his id exists; Alice then creates the group with him.
        val bob = login(bobPhone).userId
        logout()
        val alice = login(alicePhone).userId
        val groupId = runAsApp(Dispatchers.Main) { GroupRepository.createGroup("读书会", listOf(bob)) }
        logout()
        login(bobPhone)
        // Bob is left logged in, and the Triple's order is Bob's id, Alice's id, the group id.
        return Triple(bob, alice, groupId)
    }

    /**
     * Drains the main looper through the shared helper.
     */
    private fun idle() = com.dx.show.idleMain()

    /** MainActivity, on its messages tab. */
    private fun openMessagesTab(): MainActivity {
        // Native graphics are set up before each activity is built, so the screenshots taken later
        // can render.
        Screens.initNativeGraphics()
        // setup() drives the activity through creation, start, resume and visibility before it is
        // returned.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Any dialog shown at launch is dismissed before the tab is tapped.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        tap(main.findViewById<View>(R.id.main_tab_message))
        // chatContainer throws until the page exists, so runCatching turns each failure into
        // another poll.
        waitFor("the messages tab shows") { runCatching { chatContainer(main) }.isSuccess }
        return main
    }

    private fun chatContainer(main: MainActivity): ChatContainerFragment {
        // Goes from the nav host to its primary fragment, then to the child tagged "f2", then to
        // the single ChatContainerFragment inside it. Each !! and single() throws if that step is
        // missing.
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
        val mainFragment = host.childFragmentManager.primaryNavigationFragment!!
        val page = mainFragment.childFragmentManager.findFragmentByTag("f2")!!
        return page.childFragmentManager.fragments.filterIsInstance<ChatContainerFragment>().single()
    }

    /** Waits for [F] to be the destination in front of the main graph. */
    private inline fun <reified F : Fragment> opened(main: MainActivity): F {
        // The reified F lets the wait test the front fragment's class, and the cast after it holds
        // once that check passed.
        waitFor("${F::class.java.simpleName} opens") { front(main) is F }
        return front(main) as F
    }

    /** The destination in front of the main graph. */
    private fun front(main: MainActivity): Fragment {
        // The primary navigation fragment of the nav host is the destination in front.
        val host = main.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    /** The contacts page, opened from the messages tab's title. */
    private fun openContacts(main: MainActivity): ContactsFragment {
        // Tapping the title switches to the contacts page, which must be the single
        // ContactsFragment among the container's children.
        val container = chatContainer(main)
        tap(container.binding.titleText)
        return container.childFragmentManager.fragments.filterIsInstance<ContactsFragment>().single()
    }

    /** Contacts page, the friend's row, then "send message" on the contact page. */
    private fun openChatFromContacts(main: MainActivity, friend: String): ConversationMessageFragment {
        // Waits until the friend's row is listed, then takes its index from the same current list.
        val contacts = openContacts(main)
        waitFor("the friend is listed") { contacts.contactsAdapter.currentList.any { (it as? ContactListItem.Contact)?.id == friend } }
        val row = contacts.contactsAdapter.currentList.indexOfFirst { (it as? ContactListItem.Contact)?.id == friend }
        tapRow(contacts.binding.contactRecyclerView, row)
        val detail = opened<ContactDetailFragment>(main)
        waitFor("the contact page offers a chat") { detail.requireView().findViewById<View>(R.id.mainContainer).isShown }
        // A friend's contact page shows the chat entry and must not show the add-friend overlay.
        assertFalse("a friend is not offered \"add friend\"", detail.requireView().findViewById<View>(R.id.overlayContainer).isShown)
        Screens.screenshot(main, "contact-detail")
        tap(detail.requireView().findViewById<View>(R.id.mainContainer))
        val chat = opened<ConversationMessageFragment>(main)
        // Returns only after the chat's state is Loaded.
        waitFor("the chat is loaded") { chat.getViewModel().state.value is ConversationMessageState.Loaded }
        return chat
    }

    /**
     * viewId NO_ID taps the whole row; any other id taps that view inside the row.
     */
    private fun tapRow(list: RecyclerView, position: Int, viewId: Int = View.NO_ID) {
        // Each poll scrolls again and lays the list out, so a row outside the window gets bound.
        var holder: RecyclerView.ViewHolder? = null
        waitFor("row $position is bound") {
            list.scrollToPosition(position)
            holder = laidOut(list).findViewHolderForAdapterPosition(position)
            holder != null
        }
        val item = holder!!.itemView
        tap(if (viewId == View.NO_ID) item else item.findViewById(viewId))
    }

    /** [list] with its rows laid out, as a frame does. */
    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        // A list not yet measured gets 1080 by 1920; one that has a width keeps its width and
        // height, and the layout keeps its left and top.
        val (w, h) = if (width > 0) width to height else 1080 to 1920
        measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        layout(left, top, left + w, top + h)
    }

    /**
     * Empty when the state is not Loaded, so callers can wait on sizes without a null check.
     */
    private fun shown(chat: ConversationMessageFragment): List<ChatMessage> =
        (chat.getViewModel().state.value as? ConversationMessageState.Loaded)?.messages.orEmpty()

    /**
     * Keeps only messages with SendState.SUCCESS, dropping those still sending or failed.
     */
    private fun sent(chat: ConversationMessageFragment): List<ChatMessage> =
        shown(chat).filter { it.sendState == SendState.SUCCESS }

    /** The device's video decoder: an MP4 (its "ftyp" box) is 320x240 and 3 s long, its first frame a blue picture. */
    @Implements(android.media.MediaMetadataRetriever::class)
    class Mp4Decoder : org.robolectric.shadows.ShadowMediaMetadataRetriever() {
        /**
         * For the test clip, bytes 4 to 7 read "ftyp", so the path gets width 320, height 240,
         * 3000 ms and video/mp4, plus a blue 320x240 frame at time 0.
         */
        @Implementation
        override fun setDataSource(path: String) {
            if (File(path).run { isFile && readBytes().copyOfRange(4, 8).decodeToString() == "ftyp" }) {
                mapOf(METADATA_KEY_VIDEO_WIDTH to "320", METADATA_KEY_VIDEO_HEIGHT to "240", METADATA_KEY_DURATION to "3000", METADATA_KEY_MIMETYPE to "video/mp4").forEach { (key, value) -> addMetadata(path, key, value) }
                addFrame(path, 0L, android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) })
            }
            // Called for every path, so files that do not match fall back to the shadow's stored
            // data.
            super.setDataSource(path)
        }
    }

    /** The device's geocoder places every position in Shanghai's Huangpu district. */
    @Implements(android.location.Geocoder::class)
    class ShanghaiGeocoder {
        /**
         * Ignores the position and maxResults and always returns one Address with city 上海市 and
         * district 黄浦区.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(java.util.Locale.CHINA).apply { adminArea = "上海市"; locality = "上海市"; subLocality = "黄浦区" })
    }

    /**
     * Holds the backend that every test in the class shares.
     */
    companion object {
        /**
         * Null until startBackend runs; helpers read it with !!.
         */
        private var backend: BackendServer? = null

        /**
         * Starts once before all tests, then adds app params that switch calls on for the call
         * button tests.
         */
        @BeforeClass @JvmStatic fun startBackend() {
            backend = com.dx.show.startBackend()
            // Channel 1's remote params switch calls on.
            backend!!.state.catalogue.getAsJsonObject("appParams").addProperty("app.flavor.config", """{"1":{"calling":1,"videoCalling":1}}""")
        }

        /**
         * Stops the backend after all tests; the safe call skips the stop when it never started.
         */
        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }
}
